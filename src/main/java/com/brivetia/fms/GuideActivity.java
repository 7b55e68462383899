/*
 * Shows an onboarding pager with one full-screen image page for each URL passed in the launching
 * intent, plus a row of indicator dots. setGuidePagers builds the dots through initPoints and then
 * the pages in the same order, so dot i matches page i. Each page change calls selectPage, which
 * highlights one dot and shows the start button only on the last page. Tapping that button saves
 * that the guide was seen and forwards to HomeActivity.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetia.fm.adapter.GuideAdapter;
import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Keys;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.tools.SizeTool;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	@Luo(id = R.id.vp_guide)
	private ViewPager viewPager;
	@Luo(id = R.id.ll_layout_points)
	private LinearLayout ll_layout_points;

	@Luo(id = R.id.btn_use)
	private TextView btn_use;

	List<View> pageList = new ArrayList<View>(10);

	String[] bitmapSrcs;

	ProgressBar pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);
		pro = (ProgressBar) findViewById(R.id.pro);
		// 图片地址列表
		bitmapSrcs = this.getIntent().getStringArrayExtra(Keys.KEY_COMMOM);
		FindViewById.init(this);

		// 分页滚动的页需要用换为动态生成
		setGuidePagers();
		// The pages must be built before this point, because the adapter is given pageList as it
		// stands.
		viewPager.setAdapter(new GuideAdapter(pageList));
		viewPager.setOnPageChangeListener(this);
		// Sets the dot and button state for the first page directly; the listener handles only
		// later page changes.
		selectPage(0);

		// 开始使用
		btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored before leaving, so it is already saved when HomeActivity
				// starts.
				SharedPreManager.getInstance().putBoolean(Keys.SHARED_KEY_INIT_APP, true);
				RedirectTool.forwardAndFinish(HomeActivity.class);
			}
		});
	}

	/**
	 * 动态构建欢迎页面的分页。
	 */
	void setGuidePagers() {
		initPoints(bitmapSrcs.length);
		for (int i = 0; i < bitmapSrcs.length; i++) {
			RelativeLayout layout_common = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			ImageView imageViewBg = new ImageView(this);
			imageViewBg.setScaleType(ImageView.ScaleType.FIT_XY);
			// ImageLoader fills each page's image from its URL, so a page may appear before its
			// picture loads.
			ImageLoader.getInstance().displayImage(bitmapSrcs[i], imageViewBg);
			imageViewBg.setLayoutParams(layoutParams);
			layout_common.addView(imageViewBg);
			pageList.add(layout_common);
		}
	}

	private void initPoints(int pageCount) {
		for (int i = 0; i < pageCount; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.tuijian_icon_2);
			// A 5 dp margin on each side is converted to pixels for the device density, giving 10
			// dp between neighbouring dots.
			int value = SizeTool.dip2px(App.get(), 5.0f);
			layoutParams.setMargins(value, 0, value, 0);
			imageView.setLayoutParams(layoutParams);
			ll_layout_points.addView(imageView);
		}
	}

	/*
	 * 他传入的是第几个页码
	 */
	void selectPage(int _select) {
		// The number of dots equals the number of pages, so the index passed in matches one dot.
		for (int i = 0; i < ll_layout_points.getChildCount(); i++) {
			ImageView iv = (ImageView) ll_layout_points.getChildAt(i);
			if (i == _select) {
				iv.setImageResource(R.drawable.tuijian_icon_1);
			} else {
				iv.setImageResource(R.drawable.tuijian_icon_2);
			}
		}
		// With a single page, page 0 is also the last, so the button shows at once; with no pages,
		// no index matches and the button stays hidden.
		if (_select == pageList.size() - 1) {
			btn_use.setVisibility(View.VISIBLE);
		} else {
			btn_use.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		selectPage(arg0);
	}
}
