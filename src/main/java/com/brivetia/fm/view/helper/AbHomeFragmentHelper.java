/*
 * Base for the helpers behind the home tabs: it keeps the fragment, its root view, an optional
 * loading overlay and the paging state that subclasses read and change. Subclasses do their setup
 * in helper() and redraw in notifyUI(), and may override requestHttp, handleCallback and destory.
 * Work that finishes in a callback posts a Message to mHandler, which passes it to handleCallback
 * on the handler's thread, so UI changes happen there.
 */
package com.brivetia.fm.view.helper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetia.fms.R;

/**
 * 内容摘要：这是一个抽象类 <br>
 * 类型： Public <br>
 */
public abstract class AbHomeFragmentHelper 
{
	/**
	 * Message what value that subclasses send to mHandler when a load has ended.
	 */
	public static final int ON_COMPLATE_LOADED = 1; 

	private View mFragmentView;
	private Fragment mFragment = null;
	// 加载图所在的布局
	protected View loadingLayout;
	// 当前页
	protected int pageIndex = 1;
	// 每页显示最大条数
	protected int pageSize = 10;
	// 刷新数据时通知的条目数目数
	protected int updateNumber;
	// 标示是否刷新了数据
	protected boolean isRefreshUpdate = false;
	
	/**
	 * The fragment and its view must be non-null, but loadingLayout may be null, and then showing
	 * and hiding the overlay do nothing.
	 */
	public AbHomeFragmentHelper(Fragment mFragment, View mFragmentView, View loadingLayout) 
	{
		if (mFragment == null) 
		{
			throw new NullPointerException("Fragment is null");
		}
		if (mFragmentView == null) 
		{
			throw new NullPointerException("Fragment View is null");
		}
		this.mFragment = mFragment;
		this.mFragmentView = mFragmentView;
		this.loadingLayout = loadingLayout;
		
	}

	/**
	 * The constructor's checks and the private field mean this throw cannot fire, and the same
	 * holds for the view getter below.
	 */
	public Fragment getmFragment() 
	{
		if (mFragment == null) 
		{
			throw new NullPointerException("Fragment is null");
		}
		return mFragment;
	}

	public View getmFragmentView() 
	{
		if (mFragmentView == null) 
		{
			throw new NullPointerException("Fragment View is null");
		}
		return mFragmentView;
	}
	
	/**
	 * 通过Handler 传递数据更新UI线程，消息交给 handleCallback 处理
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler(){
		// The anonymous Handler is given no Looper, so it is tied to the thread that constructs
		// the helper, and messages reach handleCallback on that thread.
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg != null)
			{
				handleCallback(msg);
			}
		}
	};
	
	/**
	 * 通过Handler 传递数据更新UI线程的方法的回调
	 * 
	 * @param msg
	 */
	public void handleCallback(Message msg)
	{
	}

	/**
	 * 显示加载所显示的布局
	 */
	public void showLoadingLayout(String msg, int oldDataLen) {
		// 判断布局对象是否存在
		if (null != loadingLayout && oldDataLen == 0) {
			// The overlay appears only when no rows are loaded yet (oldDataLen 0), so a refresh
			// over existing data leaves the list in view.
			loadingLayout.setVisibility(View.VISIBLE);

			// A message containing 错 or 空 gets the tuijian_tip image and any other message gets
			// shalou_1_1; msg must not be null here.
			if (msg.contains("错") || msg.contains("空")) {
				((ImageView) loadingLayout.findViewById(R.id.iv_loding)).setBackgroundResource(R.drawable.tuijian_tip);
			} else {
				((ImageView) loadingLayout.findViewById(R.id.iv_loding)).setBackgroundResource(R.drawable.shalou_1_1);
			}
			// 显示对应的信息
			((TextView) loadingLayout.findViewById(R.id.tv_info)).setText(msg);
		}
	}

	/**
	 * 隐藏加载所显示的布局
	 */
	public void hideLoadingLayout() {
		// 判断布局对象是否存在
		if (null != loadingLayout) {
			loadingLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化代码模块
	 */
	public abstract void helper();

	/**
	 * 数据变化 触发这个模块
	 */
	public abstract void notifyUI();
	/**
	 * 
	 * @param pageIndex 
	 */
	public void requestHttp(int pageIndex)
	{
		
	}
	/**
	 * 销毁时执行的代码模块
	 */
	public void destory(){}
}
