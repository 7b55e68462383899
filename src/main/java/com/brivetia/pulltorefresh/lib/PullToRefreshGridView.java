/*
 * Fits a GridViewWithHeaderAndFooter into the pull-to-refresh wrapper, built from the wrapper's
 * own XML attributes; the header keeps its default place above the grid.
 */
package com.brivetia.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.brivetia.fm.view.GridViewWithHeaderAndFooter;

/**
 * 下拉、上拉刷新的带 header 的网格。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeaderAndFooter(context, attrs);
	}
}
