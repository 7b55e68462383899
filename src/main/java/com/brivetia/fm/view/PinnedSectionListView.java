/*
 * Draws a copy of the current section's header row over the top of the list. updatePinned runs
 * after every layout and every scroll. It finds the nearest pinned-type row at or above the first
 * visible item, and builds and lays out a view for it only when that row changes. It also computes
 * a negative offset when the next pinned row comes close enough to push the header up.
 * dispatchDraw paints the header after the children, so it sits on top.
 */
package com.brivetia.fm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：第一个可见条目所在分组的标题行固定画在列表顶部，下一个标题行到达时把它推上去。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * The adapter marks which view types are section headers; a plain ListAdapter gets no pinning.
	 */
	public static interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private OnScrollListener delegate;
	private View pinned;
	private int pinnedPosition = -1;
	private int pinnedOffset;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The internal listener is installed through super, so the override below cannot replace
		// it.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (delegate != null) {
					delegate.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (delegate != null) {
					delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				updatePinned(firstVisibleItem);
			}
		});
	}

	/** 其他滚动监听照常收到回调，固定标题不受影响 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		delegate = l;
	}

	private PinnedSectionListAdapter pinnedAdapter() {
		ListAdapter a = getAdapter();
		// Unwraps the adapter that ListView adds when header or footer views are present.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) a : null;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Forces the pinned view to be rebuilt after each layout, in case the data or size
		// changed.
		pinnedPosition = -1;
		updatePinned(getFirstVisiblePosition());
	}

	void updatePinned(int firstVisible) {
		PinnedSectionListAdapter a = pinnedAdapter();
		// Converts to an adapter position and clamps it to the last item; first visible 5 with 2
		// list headers starts the search at 3.
		int p = a == null ? -1 : Math.min(firstVisible - getHeaderViewsCount(), a.getCount() - 1);
		while (p >= 0 && !a.isItemViewTypePinned(a.getItemViewType(p))) {
			p--;
		}
		// With no pinned row above, or no width yet to measure against, the header is cleared.
		if (p < 0 || getWidth() == 0) {
			pinned = null;
			pinnedPosition = -1;
			return;
		}
		if (p != pinnedPosition) {
			// A fresh view from getView with no convertView, measured at the inner width and its
			// own natural height.
			pinned = a.getView(p, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinned.layout(0, 0, width, pinned.getMeasuredHeight());
			pinnedPosition = p;
		}
		pinnedOffset = 0;
		// Starts at child 1, because the first visible child is the row the header covers.
		for (int i = 1; i < getChildCount(); i++) {
			int position = firstVisible + i - getHeaderViewsCount();
			if (position >= 0 && position < a.getCount() && a.isItemViewTypePinned(a.getItemViewType(position))) {
				// A 40 px header with the next section's top 30 px below the padding gives -10,
				// which shifts the header 10 px up; anything farther away clamps to 0.
				pinnedOffset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - pinned.getHeight());
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinned != null) {
			canvas.save();
			// The padding offsets match where the list rows start.
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinned.draw(canvas);
			canvas.restore();
		}
	}
}
