/*
 * Wraps a plain ListView and puts the pull-down label inside the list as a header row, so the
 * label scrolls with the rows instead of sitting above the list.
 */
package com.brivetia.pulltorefresh.lib2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉、上拉刷新的 ListView。下拉提示是列表的第一行（header），所以条目的位置从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected void placeHeader(View header) {
		// isSelectable false keeps the label row from being clicked or selected; the ListView
		// already exists here because the base constructor calls placeHeader after
		// createRefreshableView.
		getRefreshableView().addHeaderView(header, null, false);
	}
}
