/*
 * Builds one page of the home pager from the page index stored under Keys.KEY_COMMOM in the
 * fragment arguments. It inflates that page's layout and creates the matching helper, which then
 * drives the page. onResume forwards to the helper's notifyUI and onDestroy to its destory. With
 * no arguments, or an index that matches no page, the recommend layout is shown with no helper,
 * and the lifecycle hooks do nothing extra.
 */
package com.brivetia.fm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivetia.fm.app.Keys;
import com.brivetia.fm.view.helper.AbHomeFragmentHelper;
import com.brivetia.fm.view.helper.CollectionFragmentHelper;
import com.brivetia.fm.view.helper.HomeViewPagerHelper;
import com.brivetia.fm.view.helper.KindFragmentHelper;
import com.brivetia.fm.view.helper.MineFragmentHelper;
import com.brivetia.fm.view.helper.RecommendFragmentHelper;
import com.brivetia.fms.R;

public class HomeFragment extends Fragment {
	
	View view;
	AbHomeFragmentHelper helper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This default inflation is what remains when there are no arguments or the index is
		// unknown; the recommend case inflates its layout again.
		view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
		Bundle bundle = getArguments();
		if( bundle != null){
			switch (bundle.getInt(Keys.KEY_COMMOM)) {
			case HomeViewPagerHelper.PAGE_RECOMMEND:
				view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
				helper = new RecommendFragmentHelper(this,view);
				helper.helper();
				break;
			case HomeViewPagerHelper.PAGE_KIND:
				view = inflater.inflate(R.layout.fragment_home_kind, container, false);
				helper = new KindFragmentHelper(this,view);
				helper.helper();
				break;
			case HomeViewPagerHelper.PAGE_COLLECT:
				view = inflater.inflate(R.layout.fragment_home_collect, container, false);
				helper = new CollectionFragmentHelper(this,view);
				helper.helper();
				break;
			case HomeViewPagerHelper.PAGE_MINE:
				view = inflater.inflate(R.layout.fragment_home_mine, container, false);
				helper = new MineFragmentHelper(this,view);
				helper.helper();
				break;
			default:
				break;
			}
		}
		return view;
	}
	
	/**
	 * Acts only on the collection page and uses just total: total 12 shows "收藏 12". The music and
	 * news counts are ignored.
	 */
	public void notifyUI( int total, int music, int news){
		if( helper instanceof CollectionFragmentHelper){
			((TextView)view.findViewById(R.id.tv_song_num)).setText("收藏 "+total);
		}
	}

	@Override
	public void onResume() {
		// helper is null when the page index matched no case, so nothing is notified.
		if( helper != null){
			helper.notifyUI();
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if( helper != null){
			helper.destory();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns null for a fragment created without a recognised page index.
	 */
	public AbHomeFragmentHelper getHelper() {
		return helper;
	}

}
