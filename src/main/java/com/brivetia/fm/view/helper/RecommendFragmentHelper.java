/*
 * Loads recommended songs page by page, groups them by time into sections for a pull-to-refresh
 * pinned-section list, stores new songs in the local database and can seed the player's playlist.
 * helper wires the adapter and taps and requests page one; pull down reloads page one, pull up
 * asks for the next page. A response is merged into datasAdapter on a background thread by
 * turnToAdapterAccept, then ON_COMPLATE_LOADED makes handleCallback refresh the list and rebuild
 * the flat musics list. Failures fall back to cached and stored songs through httpNoMessage.
 */
package com.brivetia.fm.view.helper;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brivetia.fm.adapter.SelectionListViewAdapter;
import com.brivetia.fm.adapter.SelectionListViewAdapter.IOnclckListener;
import com.brivetia.fm.adapter.SelectionListViewAdapter.SelectionLisViewEntity;
import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.tools.ArithmeticTool;
import com.brivetia.fm.tools.NetTool;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.view.MusicFloatBottom;
import com.brivetia.fm.view.PinnedSectionListView;
import com.brivetia.fms.PlayActivity;
import com.brivetia.fms.R;
import com.brivetia.pulltorefresh.lib.PullToRefreshBase;
import com.brivetia.pulltorefresh.lib.PullToRefreshBase.OnRefreshListener2;
import com.brivetia.pulltorefresh.lib.PullToRefreshListView;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecommendFragmentHelper extends AbHomeFragmentHelper implements
		OnRefreshListener2<PinnedSectionListView> {

	@Luo(id = R.id.pull_refresh_List_view)
	private PullToRefreshListView mPullRefreshListView;
	private SelectionListViewAdapter adapter;
	private PinnedSectionListView pinnedSectionListView;
	/**
	 * Date sections shown by the list; pages are merged into it and it is never cleared here.
	 */
	private List<SelectionLisViewEntity> datasAdapter = new ArrayList<SelectionLisViewEntity>();
	/**
	 * Flat copy of all songs in the sections, rebuilt in handleCallback and used as the playlist
	 * when a song is tapped.
	 */
	private List<Music> musics = new ArrayList<Music>();
	
	public RecommendFragmentHelper(Fragment fragment, View fragmentView) {
		super(fragment, fragmentView, fragmentView.findViewById(R.id.rl_loading_layout));
		FindViewById.init(this, fragmentView);
	}
	
	/**
	 * Returns sections for the new songs only. An incoming song equal to one already shown
	 * replaces it in its section and the same-id flat entry, refreshes the floating bar, leaves
	 * the incoming list and lowers updateNumber. Example: sections hold A and B, incoming holds A2
	 * equal to A plus C; A becomes A2, incoming shrinks to C and C gets a new section.
	 */
	private List<SelectionLisViewEntity> turnToAdapterAccept(List<Music> musics){
		List<Music> removeIndexs = new ArrayList<Music>();
		for (SelectionLisViewEntity item: datasAdapter){
			for (int j=0; j<item.musics.size(); j++){
				for (int i=0; i<musics.size(); i++){
					if (item.musics.get(j).equals(musics.get(i))){
						item.musics.set(j, musics.get(i));
						removeIndexs.add(musics.get(i));
						break;
					}
				}
			}
		}
		// The parameter shadows the field here: this.musics is the flat list, musics is the
		// caller's incoming list, which this loop shortens.
		for (Music m : removeIndexs){
			
			for(int k = 0;k<this.musics.size();k++){
				if(m.getId() == this.musics.get(k).getId()){
					this.musics.set(k, m);
					MusicFloatBottom.getInstance().refreshInfo(m);
					break;
				}
			}
			musics.remove(m);
			updateNumber--;
		}
		
		List<SelectionLisViewEntity> datas_ = new ArrayList<SelectionLisViewEntity>();
		if (musics == null || musics.size() <= 0) return datas_;
		// TreeMap keeps time keys in ascending string order, which sets the order of the returned
		// sections.
		Map<String, List<Music>> map = new TreeMap<String, List<Music>>();
		ArithmeticTool.sortMusicByTime(map, musics);
		for (String time : map.keySet()){
			SelectionLisViewEntity entity = new SelectionLisViewEntity();
			entity.section = time;
			entity.musics = map.get(time);
			datas_.add(entity);
		}
		return datas_;
	}
	
	@Override
	public void helper() {
		adapter = new SelectionListViewAdapter(App.get());
		
		pinnedSectionListView = mPullRefreshListView.getRefreshableView();
		pinnedSectionListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(this);
		// A tap opens PlayActivity at once; 500 ms later the flat list becomes the playlist
		// starting at the tapped song, which is played and shown in the floating bar.
		adapter.registerOnclick(new IOnclckListener() {
			
			@Override
			public void onClick(Object parent, Object child) {
				if (child != null && child instanceof Music) {
					final Music music = (Music) child;
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							MusicOprationManager.setPlayList(musics, music.getId(), MusicCash.TYPE_tuijian);
							MusicOprationManager.play(music.getId());
							MusicFloatBottom.getInstance().
							resetMusicInFloatBottom(MusicCash.getCash().getCurrentIndexMusic());
						}
					}, 500);
					RedirectTool.forward(PlayActivity.class);
				}
			}
			
		});
		requestHttp(1);
		App.get().initApp();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
		isRefreshUpdate = true;
		requestHttp(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
		isRefreshUpdate = false;
		requestHttp(++pageIndex);
	}
	
	public void simulatePullDownToRefresh(){
		isRefreshUpdate = true;
		requestHttp(1);
	}

	@Override
	public void requestHttp(int pageIndex) {
		showLoadingLayout("拼命加载中", datasAdapter.size());
		// updateNumber is set to the response size on success and lowered once per merged
		// duplicate.
		updateNumber = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", pageIndex+"");
		map.put("pageSize", pageSize + "");
		map = URLManager.getInstance().getRecommend(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map).setListener(new HttpResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(final Response<T> t) {
				if (t.getMode() != null){
					// Merging and database writes run off the main thread. ON_COMPLATE_LOADED hands
					// the UI update back to handleCallback.
					new Thread(){
						public void run() {
							List<Music> datas = (List<Music>) t.getMode();
							updateNumber = datas.size();
							// The first load (isSet still true) always appends. Only later
							// refreshes prepend. The flat list is emptied only after the merge,
							// which replaces updated songs in it and in the floating bar.
							if (isRefreshUpdate && !isSet){
								datasAdapter.addAll(0, turnToAdapterAccept(datas));
							} else {
								datasAdapter.addAll(turnToAdapterAccept(datas));
							}
							musics.clear();
							
							// Runs after the merge, so datas holds only songs not shown before;
							// those not found by equals among stored rows are added.
							List<Music> ex = DBEngine.getInstace().dao().queryAll(Music.class);
							for (Music m : datas){
								if (!ex.contains(m)){
									DBEngine.getInstace().dao().add(m);
								}
							}
							mHandler.sendEmptyMessage(ON_COMPLATE_LOADED);
						}
					}.start();
				} else {
					showLoadingLayout("网络或服务器出错了", datasAdapter.size());
					mPullRefreshListView.onRefreshComplete();
					httpNoMessage();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T onJson(String data) {
				// Unwraps the outer envelope and parses its data part into the song list, or
				// returns null when the envelope can't be parsed.
				GenericModel genericModel  = JsonClient.client().parseOuterJson(data);
				if (genericModel != null){
					return (T) JsonClient.client().parserRecommend(genericModel.getData());
				}
				return null;
			}

			@Override
			public void onFailure(int code, String msg, Throwable e) {
				showLoadingLayout("网络或服务器出错了", datasAdapter.size());
				mPullRefreshListView.onRefreshComplete();
				// A page that failed to load is asked for again by the next pull up.
				if (!isRefreshUpdate) RecommendFragmentHelper.this.pageIndex--;
				httpNoMessage();
			}
		}).build().http(Config.REFRESH_TIME);
	}
	
	/**
	 * True until the first non-empty completion, the only one that may seed the player.
	 */
	boolean isSet = true;
	/**
	 * Acts only when nothing is current in the player: the cached download list, if any, becomes
	 * the playlist from its first song, then every stored song is merged into the sections and
	 * completion is signalled.
	 */
	void httpNoMessage(){
		if (MusicCash.getCash().getCurrentIndexMusic() == null){
			List<Music> list = CashCash.getCash().list();
			if (list.size() > 0){
				MusicOprationManager.setPlayList(list, list.get(0).getId(), MusicCash.TYPE_download);
				MusicFloatBottom.getInstance().resetMusicInFloatBottom(MusicCash.getCash().getCurrentIndexMusic());
				checkAutoPlay();
			}
			List<Music> ms = DBEngine.getInstace().dao().queryAll(Music.class);
			datasAdapter.addAll(turnToAdapterAccept(ms));
			mHandler.sendEmptyMessage(ON_COMPLATE_LOADED);
		}
	}
	
	void checkAutoPlay(){
		if (Config.setting.auto_play){
			MusicOprationManager.play();
		}
	}
	
	@Override
	public void handleCallback(Message msg) {
		switch (msg.what) {
		case ON_COMPLATE_LOADED:
			if (datasAdapter.size() == 0){
				showLoadingLayout("数据为空", datasAdapter.size());
				mPullRefreshListView.onRefreshComplete();
			} else {
				hideLoadingLayout();
				adapter.notifyDataSetChanged(datasAdapter);
				mPullRefreshListView.onRefreshComplete();
				
				// On the first non-empty load with nothing playing, the flat list becomes the
				// playlist from its first song and is downloaded in full when wifi auto-cache is
				// on, NetTool.getNetType() returns 0 and it holds at most 20 songs.
				if (isSet){
					isSet = false;
					if (MusicCash.getCash().getCurrentIndexMusic() == null){
						musics.clear();
						for (SelectionLisViewEntity i : datasAdapter){
							musics.addAll(i.musics);
						}
						
						if (musics.size() > 0){
							MusicOprationManager.setPlayList(musics, musics.get(0).getId(), MusicCash.TYPE_tuijian);
							MusicFloatBottom.getInstance().resetMusicInFloatBottom(MusicCash.getCash().getCurrentIndexMusic());
							checkAutoPlay();
						}
						
						if (Config.setting.wifi_auto_cash){
							if (NetTool.getNetType() == 0 && musics.size() <= 20){
								MusicOprationManager.download(musics);
							}
						}
					}
				} else {
					
					// Later loads rebuild the flat list from all sections and reset the player
					// cache with it.
					musics.clear();
					for (SelectionLisViewEntity i : datasAdapter){
						musics.addAll(i.musics);
					}
					MusicCash.getCash().reset(musics);
					
				}
			}
			break;
		}
	}

	@Override
	public void notifyUI() {
		
	}
}
