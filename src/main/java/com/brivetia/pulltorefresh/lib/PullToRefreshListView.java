/*
 * Fits a PinnedSectionListView into the pull-to-refresh wrapper, built from the wrapper's own XML
 * attributes; the header keeps its default place above the list as a sibling view.
 */
package com.brivetia.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.brivetia.fm.view.PinnedSectionListView;

/**
 * 下拉、上拉刷新的分组列表。
 */
public class PullToRefreshListView extends PullToRefreshBase<PinnedSectionListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PinnedSectionListView createRefreshableView(Context context, AttributeSet attrs) {
		return new PinnedSectionListView(context, attrs);
	}
}
