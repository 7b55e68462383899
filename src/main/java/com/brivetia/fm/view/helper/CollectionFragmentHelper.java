/*
 * Shows the collected items in a list, rebuilding its rows from CollectionCash on each notifyUI
 * and reporting the counts back to the HomeFragment. A row tap hands the whole collection to
 * MusicOprationManager as the play list, then plays or pauses that item. helper() must run before
 * notifyUI(), because notifyUI uses the adapter that helper() creates.
 */
package com.brivetia.fm.view.helper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivetia.fm.adapter.BaseListAdapter;
import com.brivetia.fm.adapter.CollectionFragmentAdapter;
import com.brivetia.fm.cash.CollectionCash;
import com.brivetia.fm.fragment.HomeFragment;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fms.R;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragmentHelper extends AbHomeFragmentHelper
{
	@Luo(id=R.id.list_view)
	ListView listView;
	CollectionFragmentAdapter adapter;
	List<BaseListAdapter.ListAdapterItem<DbCollectionMusic>> datas = new ArrayList<BaseListAdapter.ListAdapterItem<DbCollectionMusic>>();
	HomeFragment fragment;
	public CollectionFragmentHelper(HomeFragment fragment,View fragmentView) 
	{
		// No loading layout is passed, so the base class's show and hide calls do nothing for this
		// helper.
		super(fragment, fragmentView, null);
		this.fragment = fragment;
		// listView is set only by this init from its @Luo id, so helper() depends on it having
		// run.
		FindViewById.init(this, fragmentView);
	}
	@Override
	public void helper() 
	{
		//1.实例化 Adapter
		adapter = new CollectionFragmentAdapter(datas);
		// The adapter holds the datas list, and notifyUI clears and refills that same list rather
		// than replacing it.
		listView.setAdapter(adapter);
		//2.加载数据
		notifyUI();
		//列表点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				//更新播放列表
				MusicOprationManager.setPlayList(CollectionCash.getCash().list(),datas.get(position).music.getId(), MusicCash.TYPE_shoucang);
				// Only the tapped row's isPlay flag flips; the other rows keep theirs until the
				// next notifyUI.
				if(datas.get(position).isPlay)
				{
					datas.get(position).isPlay = false;
					MusicOprationManager.pause();
				}
				else
				{
					datas.get(position).isPlay =true;
					MusicOprationManager.play(datas.get(position).music.getId());
				}
			}
		});
	}
	@Override
	public void destory() 
	{
		super.destory();
	}
	@Override
	public void notifyUI() 
	{
		datas.clear();
		int music =0;
		int news =0;
		List<DbCollectionMusic> dbMusics = CollectionCash.getCash().get();
		for (int i = 0; i < dbMusics.size(); i++) 
		{
			BaseListAdapter.ListAdapterItem<DbCollectionMusic> item = new BaseListAdapter.ListAdapterItem<DbCollectionMusic>();
			item.isShow = false;
			item.music = dbMusics.get(i);
			datas.add(item);
			// Each row starts with the play state that MusicOprationManager reports for its id.
			if(MusicOprationManager.isPlay(dbMusics.get(i).getId()))
			{
				item.isPlay = true;
			}
			else
			{
				item.isPlay = false;
			}
			
			// 平台 0、1 计为音乐，2 计为资讯
			if(dbMusics.get(i).getPlatform()==1 || dbMusics.get(i).getPlatform()==0)
			{
				music +=1;
			}
			else if(dbMusics.get(i).getPlatform()==2)
			{
				news +=1;
			}
		}
		// Platforms other than 0, 1 and 2 fall in neither count: platforms 0, 2 and 5 give music
		// 1, news 1 and collects 2 from three rows.
		int collects = music + news;
		adapter.notifyDataSetChanged();
		fragment.notifyUI(collects,music,news);
	}
}
