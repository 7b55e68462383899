/*
 * Gives a ViewPager one Fragment per page straight from the given list, so the page count and page
 * order follow that list exactly.
 */
package com.brivetia.fm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 每页一个给定的 Fragment，返回的就是列表中的实例。
 */
public class GeneralFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<? extends Fragment> fragments;

	public GeneralFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own instance, not a new one; FragmentPagerAdapter calls this only
		// when it has no fragment for the page yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
