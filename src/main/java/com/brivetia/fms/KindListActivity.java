/*
 * Lists the tracks of one category, given in the Intent as a Type, in a pull-to-refresh list
 * loaded ten per page. onCreate loads page 1. Pulling down reloads page 1 and puts new tracks at
 * the top; pulling up asks for the next page and adds them at the bottom. Each reply is merged
 * into datasAdapter by track id, and musics is then rebuilt in the same order for the player.
 * Tapping a row sets musics as the play list and plays or pauses; PLAY and PAUSE events refresh
 * every row's isPlay flag.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetia.fm.adapter.BaseListAdapter;
import com.brivetia.fm.adapter.KindFragmentAdapter;
import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.app.Keys;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.view.MusicFloatBottom;
import com.brivetia.pulltorefresh.lib2.PullToRefreshBase;
import com.brivetia.pulltorefresh.lib2.PullToRefreshListView;
import com.selvobex.events.Event;
import com.selvobex.events.EventType;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KindListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Read from the Intent before init(), which uses its name as the title; its id picks the
	 * category in each request.
	 */
	Type type;

	@Luo(id = R.id.pull_refresh_List_view)
	private PullToRefreshListView mPullRefreshListView;
	private ListView list_view;
	KindFragmentAdapter adapter;

	/**
	 * Rows shown by the adapter; musics mirrors them in the same order after each successful
	 * reply.
	 */
	LinkedList<BaseListAdapter.ListAdapterItem<Music>> datasAdapter = new LinkedList<BaseListAdapter.ListAdapterItem<Music>>();
	LinkedList<Music> musics = new LinkedList<Music>();
	/**
	 * Last page asked for by pull up; pull down always asks for page 1 and leaves this unchanged.
	 */
	int pageIndex = 1;
	final int pageSize = 10;
	@Luo(id = R.id.iv_title_left)
	private ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	private TextView tv_title_center;
	@Luo(id = R.id.tv_title_right)
	private TextView tv_title_right;

	@Luo(id = R.id.rl_loading_layout)
	protected View loadingLayout;

	@Luo(id = R.id.ll_bottom_layout)
	private LinearLayout ll_bottom_layout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		super.setContentView(R.layout.activity_play_list);
		FindViewById.init(this);
		type = (Type) getIntent().getSerializableExtra(Keys.KEY_COMMOM);
		init();
		http(pageIndex);
	}

	@Override
	protected void onResume() {
		// The floating player bar is attached again on every resume.
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
	}

	private void init() {
		adapter = new KindFragmentAdapter(datasAdapter);

		list_view = mPullRefreshListView.getRefreshableView();
		list_view.setAdapter(adapter);

		mPullRefreshListView.setOnRefreshListener(this);
		tv_title_right.setVisibility(View.GONE);
		tv_title_center.setText(type.getName());
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Music m = null;
				// position is offset by the pull-to-refresh header row
				try {
					// An out-of-range index, such as -1 for the header row, throws and is caught,
					// so the tap is ignored.
					m = datasAdapter.get(position - 1).music;
					if (m == null) {
						return;
					}
				} catch (Exception ex) {
					return;
				}
				// The whole loaded list becomes the play list each tap, positioned at the tapped
				// track.
				MusicOprationManager.setPlayList(musics, m.getId(),
						MusicCash.TYPE_fenlei);
				// Tapping the row that is playing pauses it; any other row starts that track.
				if (datasAdapter.get(position - 1).isPlay) {
					MusicOprationManager.pause();
				} else
					MusicOprationManager.play(m.getId());
			}
		});
	}

	@Override
	public void onEvent(Event<Object> event) {
		super.onEvent(event);
		if (event.getEventType() == EventType.PLAY
				|| event.getEventType() == EventType.PAUSE) {
			notifyAdapter();
		}
	}

	private void notifyAdapter() {
		for (int i = 0; i < datasAdapter.size(); i++) {
			// Each row's flag is recomputed from the player's state, not toggled.
			if (MusicOprationManager.isPlay(datasAdapter.get(i).music.getId())) {
				datasAdapter.get(i).isPlay = true;
			} else {
				datasAdapter.get(i).isPlay = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void http(int pageIndex) {
		// The loading screen appears only when the list is still empty; later pages load behind
		// the existing rows.
		showLoadingLayout("拼命加载中", datasAdapter.size());
		Map<String, String> map = new HashMap<String, String>();
		// The account number is sent only when a user is logged in.
		if (App.get().isLogin()) {
			map.put("number", UserCash.getCash().queryCash().getAccount());
		}
		map.put("page", pageIndex + "");
		map.put("pageSize", pageSize + "");
		map.put("id", type.getId() + "");

		map = URLManager.getInstance().getKindList(map);
		new com.selvobex.net.lib.Request.Builder(URLManager.getInstance()
				.getURL_ROOT()).setMap(map)
				.setListener(new HttpResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(Response<T> t) {
						// A non-null but empty page still leads to the empty message if no rows
						// existed before.
						if (t.getMode() != null) {
							turnToAdapterAccept((List<Music>) t.getMode());
							if (datasAdapter.size() == 0) {
								showLoadingLayout("数据为空", datasAdapter.size());
							} else {
								hideLoadingLayout();
							}
						} else {
							showLoadingLayout("数据为空", datasAdapter.size());
							mPullRefreshListView.onRefreshComplete();
						}
						// musics is rebuilt even when the reply had no model, keeping it equal to
						// the rows.
						musics.clear();
						for (BaseListAdapter.ListAdapterItem<Music> k : datasAdapter) {
							musics.add(k.music);
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public <T> T onJson(String data) {
						GenericModel genericModel = JsonClient.client()
								.parseOuterJson(data);
						List<Music> ret = null;
						if (genericModel != null) {
							ret = JsonClient.client().parserKindList(
									genericModel.getData(), type);
						}
						return (T) ret;
					}

					@Override
					public void onFailure(int code, String msg, Throwable e) {
						showLoadingLayout("网咯或服务器出错了", datasAdapter.size());
						mPullRefreshListView.onRefreshComplete();
						// A page that failed to load is asked for again by the next pull up.
						if (!isDownRefresh) KindListActivity.this.pageIndex--;
					}
				}).build().http(Config.REFRESH_TIME);
	}

	/**
	 * Does nothing once rows exist. A message containing "错" or "空" shows the tip image, any other
	 * message shows the loading image.
	 */
	public void showLoadingLayout(String msg, int oldDataLen) {
		if (loadingLayout != null && oldDataLen == 0) {
			loadingLayout.setVisibility(View.VISIBLE);
			if (msg.contains("错") || msg.contains("空")) {
				((ImageView) loadingLayout.findViewById(R.id.iv_loding))
						.setBackgroundResource(R.drawable.tuijian_tip);
			} else {
				((ImageView) loadingLayout.findViewById(R.id.iv_loding))
						.setBackgroundResource(R.drawable.shalou_1_1);
			}
			((TextView) loadingLayout.findViewById(R.id.tv_info)).setText(msg);
		}
	}

	public void hideLoadingLayout() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isDownRefresh = true;
		http(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isDownRefresh = false;
		pageIndex++;
		http(pageIndex);
	}

	/**
	 * updateNumber counts the rows the last merge added; flag becomes true after the first merge.
	 */
	private int updateNumber = 0;
	boolean isDownRefresh = false;
	boolean flag = false;

	/**
	 * A track already in the list by id is skipped: with ids 1 and 2 shown, a page of 2 and 3 adds
	 * only 3, so updateNumber is 1. On pull down each new track is put at the front, so new ids 5
	 * then 6 end up as 6, 5 before the old rows.
	 */
	private void turnToAdapterAccept(List<Music> musics) {
		updateNumber = 0;
		for (Music m : musics) {
			boolean isRepeat = false;
			for (BaseListAdapter.ListAdapterItem<Music> item : datasAdapter) {
				if (item.music.getId() == m.getId()) {
					isRepeat = true;
					break;
				}
			}
			if (!isRepeat) {
				BaseListAdapter.ListAdapterItem<Music> newItem = new BaseListAdapter.ListAdapterItem<Music>();
				newItem.isPlay = MusicOprationManager.isPlay(m.getId());
				newItem.isShow = false;
				newItem.music = m;
				if (isDownRefresh)
					datasAdapter.addFirst(newItem);
				else
					datasAdapter.addLast(newItem);
				updateNumber++;
			}
		}
		adapter.notifyDataSetChanged();
		flag = true;
		// Ends the refresh animation on the success path.
		mPullRefreshListView.onRefreshComplete();
	}
}
