/*
 * Wraps a scrollable view in a vertical stack of header label, view and footer label, and turns a
 * vertical drag into pull-to-refresh. onInterceptTouchEvent takes over a drag once it passes the
 * touch slop while the view sits at its top or bottom edge. onTouchEvent then grows the matching
 * label to half the drag distance. Releasing past threshold locks the refreshing state and calls
 * callRefresh; touches are refused until onRefreshComplete collapses both labels. Subclasses
 * supply the view through createRefreshableView and may move the header through placeHeader.
 */
package com.brivetia.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表的下拉、上拉刷新。列表在顶部时向下拉、在底部时向上拉，拉过一段距离后松开就回调监听，
 * 直到 onRefreshComplete 结束刷新。两个方向都打开。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener2<T> listener;
	private float downY;
	/** 0 没有拉动，1 下拉，-1 上拉 */
	private int pulling;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// threshold is 40 dp in pixels. Example: at density 2 it is 80 px, so a pull must pass 80
		// px to refresh, and the label is 40 px tall at that point.
		threshold = (int) (40 * getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
		// This runs inside the base constructor, before any subclass field initialisers, so an
		// implementation must not read its own instance fields.
		refreshableView = createRefreshableView(context, attrs);
		// The view was built from the same attrs as this layout and may have picked up the same
		// XML id; clearing it leaves that id on this wrapper alone.
		refreshableView.setId(NO_ID);
		placeHeader(header);
		// Height 0 with weight 1 lets the view fill whatever the two labels leave, so a growing
		// label shrinks the view instead of pushing it off screen.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
	}

	private TextView label(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		// AbsListView.LayoutParams lets the same label also be added as a list row, as a
		// placeHeader override does; height 0 keeps it hidden until a pull.
		label.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 下拉提示的位置，默认在列表上方 */
	protected void placeHeader(View header) {
		// Called from the constructor after refreshableView is assigned but before it is added, so
		// an override can already use getRefreshableView().
		addView(header);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/**
	 * down is true for a pull from the top; the method is overridable so a subclass can route the
	 * call to a listener of another type.
	 */
	protected void callRefresh(boolean down) {
		if (listener != null) {
			if (down) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Clears refreshing, which re-enables touch handling, and collapses both labels to height 0
	 * with no text; also used for a drag that is cancelled or ends short of threshold.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		show(header, 0, "");
		show(footer, 0, "");
	}

	/**
	 * True for an empty list, or when position 0 is visible and its top is at or below the top
	 * padding, so nothing is hidden above it. A view that is not an AbsListView can always be
	 * pulled.
	 */
	private boolean isReadyForPullStart() {
		if (!(refreshableView instanceof AbsListView)) {
			return true;
		}
		AbsListView list = (AbsListView) refreshableView;
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/**
	 * Mirror of the top check: the last adapter item is visible and its bottom is at or above the
	 * height minus the bottom padding, or the list has no children.
	 */
	private boolean isReadyForPullEnd() {
		if (!(refreshableView instanceof AbsListView)) {
			return true;
		}
		AbsListView list = (AbsListView) refreshableView;
		int last = list.getChildCount() - 1;
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh is running no drag is taken over, so the list scrolls normally.
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// A new gesture drops the direction of the previous one, so a tap is never
			// intercepted.
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && isReadyForPullEnd()) {
				pulling = -1;
			}
		}
		// Once pulling is set, the rest of the gesture is intercepted and arrives at onTouchEvent.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		// dy is measured from the last ACTION_DOWN seen by either method.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = 0;
				// Returning true for DOWN keeps the rest of a gesture that no child consumed
				// coming to this method.
				return true;
			case MotionEvent.ACTION_MOVE:
				// A gesture that no child consumed comes straight here without passing through
				// onInterceptTouchEvent, so the direction is decided here with the same slop and
				// edge rules.
				if (pulling == 0) {
					onInterceptTouchEvent(ev);
				}
				if (pulling == 1) {
					// The header follows half the drag, and its text switches once dy passes
					// threshold. Example: with threshold 80, a 100 px drag shows a 50 px header
					// with the release text.
					show(header, (int) Math.max(0, dy / 2), dy > threshold ? "松开刷新" : "下拉刷新");
				} else if (pulling == -1) {
					// -dy is positive for an upward drag; Math.max keeps the height at 0 if the
					// finger moves back past the start.
					show(footer, (int) Math.max(0, -dy / 2), -dy > threshold ? "松开加载更多" : "上拉加载更多");
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean down = pulling == 1;
				// Only an UP can start a refresh, and only after a pull whose distance exceeds
				// threshold; the direction comes from pulling as set during the drag. CANCEL or a
				// short pull falls through to onRefreshComplete.
				boolean release = ev.getAction() == MotionEvent.ACTION_UP && pulling != 0 && Math.abs(dy) > threshold;
				pulling = 0;
				if (release) {
					// The label stays at threshold height with a busy text, and refreshing stays
					// true until onRefreshComplete is called.
					refreshing = true;
					show(down ? header : footer, threshold, down ? "正在刷新..." : "正在加载...");
					callRefresh(down);
				} else {
					onRefreshComplete();
				}
				return true;
		}
		return false;
	}

	/**
	 * Changes the existing params object in place and requests layout so the parent reflows with
	 * the new height.
	 */
	private void show(TextView label, int height, String text) {
		label.getLayoutParams().height = height;
		label.setText(text);
		label.requestLayout();
	}
}
