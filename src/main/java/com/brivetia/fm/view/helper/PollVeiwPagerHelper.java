/*
 * Runs an auto-advancing image carousel: a ViewPager of full-size ImageViews, one per image URI
 * loaded through Universal Image Loader, with a row of dot views in a LinearLayout marking the
 * current page. The constructor checks inputs and sizes the pager. start builds one page and one
 * dot per URI, installs an adapter over those prebuilt views and posts a task that moves to the
 * next page every TIME milliseconds. Timer and swipe changes both reach onPageSelected, which
 * stores the shared currentItem and enables only the matching dot.
 */
package com.brivetia.fm.view.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivetia.fm.adapter.KindGridViewAdapter;
import com.brivetia.fm.app.App;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PollVeiwPagerHelper implements OnPageChangeListener {

	private int currentItem = 0;
	private Context context;
	private LinearLayout linearLayout;
	private ViewPager pager;
	private String[] bitmaps;
	private Vector<Bitmap> realBitmaps = new Vector<Bitmap>();
	private List<View> dotViewsList = new ArrayList<View>();
	
	OnItemClickListener clickListener;
	
	private Handler handler = new Handler();
	
	/**
	 * Each run advances one page with wraparound and reposts itself, so it repeats until destroy
	 * removes it; with three images, currentItem 2 becomes (2 + 1) % 3 = 0, the first page.
	 */
	private Runnable aliveTasker = new Runnable() {
		
		@Override
		public void run() {
			
			currentItem = (currentItem + 1) % imagelist.size();
			pager.setCurrentItem(currentItem);
			handler.postDelayed(aliveTasker, TIME);
		}
	};
	private List<ImageView> imagelist;
	static final int TIME = 8000;
	
	public PollVeiwPagerHelper(Context context, LinearLayout linearLayout,
			ViewPager pager, String[] bitmaps) {
		super();
		if (context == null)
			throw new NullPointerException("context is null");

		if (linearLayout == null)
			throw new NullPointerException("linearLayout is null");

		if (pager == null)
			throw new NullPointerException("pager is null");

		if (bitmaps == null) 
			throw new NullPointerException("bitmaps is null");

		this.context = context;
		this.linearLayout = linearLayout;
		this.pager = pager;
		this.bitmaps = bitmaps;
		this.imagelist = new ArrayList<ImageView>();
		
		// Replaces the pager's layout params so it fills the width and takes its height from
		// KindGridViewAdapter.width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, KindGridViewAdapter.width);
		
		pager.setLayoutParams(params);
	}

	public void addOnItemClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Each call appends another full set of pages and dots and posts another timer task, so
	 * calling it twice doubles both.
	 */
	public void start() {

		// One LayoutParams instance is shared by every dot; its margins are set to the same values
		// on each pass.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ViewGroup.LayoutParams params_ = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		for (int i = 0; i < this.bitmaps.length; i++) {
			ImageView iv = new ImageView(this.context);
			ImageLoader.getInstance().displayImage(bitmaps[i], iv);
			iv.setLayoutParams(params_);
			iv.setScaleType(ScaleType.FIT_XY);
			// The index is captured per page, and the tap reports it to whichever listener is set
			// when the tap happens.
			iv.setOnClickListener(new ItemClick(i));
			
			imagelist.add(iv);
			
			ImageView view = new ImageView(this.context);

			view.setBackgroundResource(R.drawable.point_background);

			params.leftMargin = SizeTool.dip2px(App.get(), 5);
			params.rightMargin = SizeTool.dip2px(App.get(), 5);
			params.bottomMargin = SizeTool.dip2px(App.get(), 15);

			// Dots start disabled; only the dot of the current page is enabled.
			view.setEnabled(false);

			view.setLayoutParams(params);

			this.linearLayout.addView(view);
			dotViewsList.add(view);
		}

		pager.setFocusable(true);

		pager.setOnPageChangeListener(this);

		// Enables dot 0 to match the pager's initial page.
		selectPage(0);
		
		// The adapter hands out the prebuilt view for each position, so instantiateItem returns
		// the view itself and isViewFromObject compares by identity; destroyItem detaches that
		// same view so it can be added again.
		pager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return imagelist.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				ViewPager viewPager = (ViewPager) container;
				viewPager.removeView(imagelist.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = imagelist.get(position);
				ImageLoader.getInstance().displayImage(bitmaps[position], imageView);
				ViewPager viewPager = (ViewPager) container;
				viewPager.addView(imagelist.get(position));
				return imagelist.get(position);
			}
		});
		handler.postDelayed(aliveTasker, TIME);

	}
	
	/**
	 * Only the timer is removed here; the page and dot views stay attached.
	 */
	public void destroy (){
		if (aliveTasker != null && handler != null) {
			handler.removeCallbacks(aliveTasker);
		}
		if (bitmaps != null){
			for (Bitmap b : realBitmaps){
				b.recycle();
			}
		}
	}

	/**
	 * Enables the dot at the index without disabling the others; page must be a valid child index
	 * of the dot layout.
	 */
	public void selectPage(int page) {

		if (linearLayout != null) {
			linearLayout.getChildAt(page).setEnabled(true);
		}

	}

	boolean isAutoPlay = false;

	/**
	 * The flag records whether the last drag went on to settle: dragging clears it, settling sets
	 * it. On idle with it clear, the last page jumps to the first and the first page jumps to the
	 * last.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:// 滚动停止
			// 手动滑到最后一页时回到第一页
			if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1
					&& !isAutoPlay) {
				pager.setCurrentItem(0);
			}
			// 手动滑到第一页时跳到最后一页
			else if (pager.getCurrentItem() == 0 && !isAutoPlay) {
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:// 手指开始拖动
			isAutoPlay = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 正在滑向目标页
			isAutoPlay = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps currentItem in step with manual swipes so the next automatic advance continues from
	 * the user's page.
	 */
	@Override
	public void onPageSelected(int position) {
		currentItem = position;

		for (int i = 0; i < dotViewsList.size(); i++) {
			if (i == position) {
				dotViewsList.get(position).setEnabled(true);
			} else {
				dotViewsList.get(i).setEnabled(false);
			}
		}
	}
	
	public interface OnItemClickListener {
		
		void onClick(int pos);
		
	}
	
	private class ItemClick implements OnClickListener {

		int pos;
		
		public ItemClick(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onClick(pos);
			}
		}
		
	}
	
	public void init(){
		start();
	}
}
