/*
 * onCreate builds a KindFragmentAdapter over datasAdapter and starts loadDatas, then sets the
 * title from the current list type. datasAdapter is the list the adapter displays, the list the
 * click handler reads by position, and the list the event handlers change. Tapping a row pauses if
 * that row is marked as playing, and otherwise plays the row's track by id.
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
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.events.Event;
import com.selvobex.events.EventType;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Shows the current play list from MusicCash and keeps each row's playing flag in step with PLAY
 * and PAUSE events. For the collection list (TYPE_shoucang) it also adds and removes rows on
 * collection events.
 */
public class PlayListActivity extends BaseActivity {

	@Luo(id = R.id.list_view)
	private ListView list_view;
	KindFragmentAdapter adapter;
	/**
	 * Every change to this list is followed by adapter.notifyDataSetChanged(), so the ListView and
	 * its positions match the list.
	 */
	LinkedList<BaseListAdapter.ListAdapterItem<Music>> datasAdapter = new LinkedList<BaseListAdapter.ListAdapterItem<Music>>();
	LinkedList<Music>  musics = new LinkedList<Music>();
	@Luo(id = R.id.iv_title_left)
	private ImageView iv_title_left;
	@Luo(id = R.id.tv_title_center)
	private TextView tv_title_center;
	@Luo(id = R.id.tv_title_right)
	private TextView tv_title_right;
	@Luo(id = R.id.ll_bottom_layout)
	private LinearLayout ll_bottom_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		FindViewById.init(this);
		// The adapter is attached before loadDatas runs, so rows added later appear as soon as the
		// adapter is notified.
		adapter = new KindFragmentAdapter(datasAdapter);
		list_view.setAdapter(adapter);
		loadDatas();

		tv_title_right.setVisibility(View.GONE);
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayListActivity.this.finish();
			}
		});
		// 列表类型: 0 推荐, 1 分类, 2 收藏, 3 下载
		switch (MusicCash.getCash().getCurrentType()) {
		case MusicCash.TYPE_tuijian:
			tv_title_center.setText("推荐");
			break;
		case MusicCash.TYPE_fenlei:
			// TYPE_fenlei_name is read when the screen is created. A type outside these four cases
			// leaves the layout's own title.
			tv_title_center.setText("分类 - " + MusicCash.TYPE_fenlei_name);
			break;
		case MusicCash.TYPE_shoucang:
			tv_title_center.setText("我的收藏");
			break;
		case MusicCash.TYPE_download:
			tv_title_center.setText("我的下载");
			break;
		}
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Music m = datasAdapter.get(position).music;
				if (m != null) {
					// Uses the row's cached isPlay flag, which notifyAdapter refreshes on each
					// PLAY or PAUSE event.
					if (datasAdapter.get(position).isPlay) {
						MusicOprationManager.pause();
					} else {
						MusicOprationManager.play(m.getId());
					}
				}
			}
		});
	}

	@Override
	public void onEvent(Event<Object> event) {
		super.onEvent(event);
		if (event.getEventType() == EventType.PLAY
				|| event.getEventType() == EventType.PAUSE) {
			notifyAdapter();
		} else if (event.getEventType() == EventType.CANCEL_COLLECTION) {
			// Rows are added or removed only while the collection list is current. Otherwise the
			// displayed list is left alone.
			if (MusicCash.getCash().getCurrentType() == MusicCash.TYPE_shoucang) {
				cancelCollection(event.getEventParameter());
			}
		} else if (event.getEventType() == EventType.COLLECTION) {
			if (MusicCash.getCash().getCurrentType() == MusicCash.TYPE_shoucang) {
				collection(event.getEventParameter());
			}
		}
	}

	private void collection(Object eventParameter) {
		BaseListAdapter.ListAdapterItem<Music> item = new BaseListAdapter.ListAdapterItem<Music>();
		// The new row goes to the end of the list, and its playing flag is computed from the
		// collected item's id.
		item.isPlay = MusicOprationManager
				.isPlay(((DbCollectionMusic) eventParameter).getId());
		item.isShow = false;
		item.music = ((DbCollectionMusic) eventParameter).getMusic();
		datasAdapter.add(item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The CANCEL_COLLECTION parameter is cast to DbCollectionMusic, as in collection(). Only the
	 * first row with its id is removed, and with no match the list is unchanged.
	 */
	private void cancelCollection(Object eventParameter) {
		 for (int i = 0; i < datasAdapter.size(); i++) {
			 if(datasAdapter.get(i).music.getId() == ((DbCollectionMusic) eventParameter).getId()){
				 datasAdapter.remove(i);
				 break;
			 }
		 }
		adapter.notifyDataSetChanged();
	}

	private void notifyAdapter() {
		// Every row is recomputed, so the row that was playing is cleared too. For example, if
		// track 2 was playing and track 5 starts, the PLAY event sets row 5 to true and row 2 to
		// false.
		for (int i = 0; i < datasAdapter.size(); i++) {
			if(MusicOprationManager.isPlay(datasAdapter.get(i).music.getId())){
				datasAdapter.get(i).isPlay = true;
			}else{
				datasAdapter.get(i).isPlay = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void loadDatas() {
		new Thread() {
			public void run() {
				// Rows are built on a background thread, then added and the adapter notified on
				// the UI thread, where the list and the events read them. A null list leaves the
				// rows empty with no notify.
				final Vector<Music> ms = MusicCash.getCash().getCurrentList();
				if (ms != null) {
					final List<BaseListAdapter.ListAdapterItem<Music>> rows = new ArrayList<BaseListAdapter.ListAdapterItem<Music>>();
					for (Music m : ms) {
						BaseListAdapter.ListAdapterItem<Music> item = new BaseListAdapter.ListAdapterItem<Music>();
						item.isPlay = MusicOprationManager.isPlay(m.getId());
						item.isShow = false;
						item.music = m;
						rows.add(item);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							datasAdapter.addAll(rows);
							adapter.notifyDataSetChanged();
						}
					});
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		// Attaches the shared floating bottom player to this screen's container on each resume,
		// before super.onResume.
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		super.onResume();
	}
}
