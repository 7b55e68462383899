/*
 * Reuses the lib pull-to-refresh behaviour but reports refreshes to a listener typed with this
 * package's PullToRefreshBase, by overriding callRefresh. This class keeps its own listener field,
 * so only a listener set through this class's setOnRefreshListener is called.
 */
package com.brivetia.pulltorefresh.lib2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 与 lib 中的同名类相同的下拉、上拉刷新，监听类型属于本包。
 */
public abstract class PullToRefreshBase<T extends View> extends com.brivetia.pulltorefresh.lib.PullToRefreshBase<T> {

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private OnRefreshListener2<T> listener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overloads rather than overrides the parent's setter, because the listener types differ.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void callRefresh(boolean down) {
		if (listener != null) {
			if (down) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}
}
