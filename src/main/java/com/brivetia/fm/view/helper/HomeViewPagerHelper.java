/*
 * Builds one HomeFragment per page, tells each its index through Keys.KEY_COMMOM in its arguments,
 * and plugs the fragments into the ViewPager through a GeneralFragmentPagerAdapter.
 * helperViewPager needs the activity's fragment manager, so it is called separately after
 * construction; after that, getFragmentHelper reaches each page's helper by position.
 */
package com.brivetia.fm.view.helper;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brivetia.fm.adapter.GeneralFragmentPagerAdapter;
import com.brivetia.fm.app.Keys;
import com.brivetia.fm.fragment.HomeFragment;
import com.brivetia.fms.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerHelper 
{
	/**
	 * Page positions; they match a fragment's argument index only when pageSize is large enough to
	 * cover them.
	 */
	public static final int PAGE_RECOMMEND = 0;
	public static final int PAGE_KIND = 1;
	public static final int PAGE_COLLECT = 2;
	public static final int PAGE_MINE = 3;
	
	private ViewPager viewPager;
	List<HomeFragment> fragments;
	int pageSize;
	
	
	public HomeViewPagerHelper(ViewPager viewPager,int pageSize) 
	{
		if(pageSize <= 0)
		{
			throw new IllegalArgumentException("pageSize is"+pageSize);
		}
		if(viewPager==null)
		{
			throw new NullPointerException("ViewPager is null");
		}
		this.viewPager = viewPager;
		this.pageSize = pageSize ;
		//1.创建fragment
		setFragments();
	}
	 void setFragments() 
	{
		fragments = new ArrayList<HomeFragment>();
		// A pageSize of 4 gives fragments with indices 0 to 3, one for each PAGE_ constant.
		for (int i = 0; i < pageSize; i++) 
		{
			fragments.add(getFragment(i));
		}
	}
	private HomeFragment getFragment(int index)
	 {
		HomeFragment lFragment = new HomeFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(Keys.KEY_COMMOM, index);
		lFragment.setArguments(mBundle);
		return lFragment;
	}

	// 2.创建adapter
	public void helperViewPager(HomeActivity mHomeActivity) 
	{
		viewPager.setAdapter(new GeneralFragmentPagerAdapter(mHomeActivity.getSupportFragmentManager(), fragments));
	}

	// 3.设置当前点击
	public void setCurrentItem(int position) 
	{
		if (viewPager != null)
		{
			viewPager.setCurrentItem(position);
		}
	}
	
	// 4.获取标签Helper
	public AbHomeFragmentHelper getFragmentHelper(int position) 
	{
		// Returns null when the position is out of range or getHelper throws, and prints the stack
		// trace, so callers must check for null.
		AbHomeFragmentHelper helper = null;
		try 
		{
			helper = fragments.get(position).getHelper();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return helper;

	}
}
