/*
 * Wraps the caller's adapter in HeaderAdapter so header views come before the grid items. Each
 * header reserves one whole row of cells. The first cell holds the header inside a FullRow sized
 * to the grid's full inner width, and the other cells in that row are invisible placeholders of
 * the same height, so real items always start on a new row. Every position translation uses
 * headerCells, the number of reserved cells. Change notifications from the inner adapter are
 * forwarded, so the grid refreshes when either the headers or the data change.
 */
package com.brivetia.fm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可以在格子上方加 header 的 GridView。每个 header 占满一行；点击回调中的位置是 adapter 中的位置，不含 header。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<View> headers = new ArrayList<View>();
	/**
	 * Caches each header's wrapper, so a header view gets only one parent and the same wrapper is
	 * reused on every getView.
	 */
	private final Map<View, FullRow> rows = new HashMap<View, FullRow>();
	private final HeaderAdapter wrapper = new HeaderAdapter();
	private ListAdapter adapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		headers.add(v);
		// Notifying the wrapper rebuilds the grid with the extra reserved row.
		wrapper.notifyDataSetChanged();
	}

	public void removeHeaderView(View v) {
		headers.remove(v);
		// Drops the cached wrapper as well, so a header added again gets a fresh one.
		rows.remove(v);
		wrapper.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Stops forwarding changes from the old adapter, so it no longer refreshes this grid.
			this.adapter.unregisterDataSetObserver(wrapper.observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(wrapper.observer);
		}
		// The grid always sees the wrapper, even for a null adapter, so headers still show with no
		// data.
		super.setAdapter(wrapper);
	}

	private int columns() {
		// Clamped to at least 1, so the header arithmetic never uses zero or negative columns.
		return Math.max(1, getNumColumns());
	}

	private int headerCells() {
		// For example, 2 headers in 3 columns reserve 6 cells.
		return headers.size() * columns();
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on header cells are dropped; with 6 header cells, grid position 7 is
				// reported as 1.
				if (position >= headerCells()) {
					listener.onItemClick(parent, view, position - headerCells(), id);
				}
			}
		});
	}

	/** header 所在的格子：第一格放 header 并撑满整行，其余格子不可见、只占位 */
	private class HeaderAdapter extends BaseAdapter {

		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		@Override
		public int getCount() {
			return headerCells() + (adapter == null ? 0 : adapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so this is false whenever any header exists.
			return headers.isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			// One extra type slot beyond the inner adapter's view types.
			return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells are left out of recycling, so a header or placeholder is never handed
			// to the inner adapter as convertView.
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return adapter.getView(position - headerCells(), convertView, parent);
			}
			// Integer division picks the header for this row. With 3 columns, position 4 belongs
			// to header 1, and since 4 % 3 is 1 it gets a placeholder.
			View header = headers.get(position / columns());
			FullRow row;
			if (position % columns() == 0) {
				row = rows.get(header);
				if (row == null) {
					row = new FullRow(getContext());
					row.addView(header);
					rows.put(header, row);
				}
			} else {
				row = new FullRow(getContext());
				// The placeholder copies the header's measured height in onMeasure.
				row.placeholderOf = header;
				row.setVisibility(INVISIBLE);
			}
			return row;
		}
	}

	/** 宽度撑满 GridView 的格子；占位格子与 header 同高 */
	private class FullRow extends FrameLayout {

		View placeholderOf;

		FullRow(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			// The grid's inner width, so the header cell spans all the columns.
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (placeholderOf != null) {
				// Keeps the given width but forces the header's measured height, so placeholder
				// cells line up with the header.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(placeholderOf.getMeasuredHeight(), MeasureSpec.EXACTLY));
			} else {
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}
}
