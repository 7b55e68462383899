/*
 * Lists downloaded tracks, lets a tap play or pause one, and shows a download count. setData
 * rebuilds the adapter items from DownloadCash and marks each with its playing state, then
 * notifyUI updates the count and redraws. The list is refreshed on resume and whenever a
 * download-complete, play, pause or delete event arrives, so play state stays current.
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
import com.brivetia.fm.adapter.MyDownloadFragmentAdapter;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.manager.MusicOprationManager;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.events.Event;
import com.selvobex.events.EventType;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载
 */
public class MyDownloadActivity extends BaseActivity implements View.OnClickListener{
	//标题栏
	@Luo(id=R.id.iv_title_left)
	ImageView iv_title_left;
	@Luo(id=R.id.tv_title_center)
	TextView tv_title_center;
	
	//内容
	@Luo(id=R.id.tv_song_num)
	TextView tv_song_num;
	@Luo(id=R.id.list_view)
	ListView list_view;
	@Luo(id=R.id.ll_bottom_layout)
	LinearLayout ll_bottom_layout;
	
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	List<BaseListAdapter.ListAdapterItem<DbDownLoadMusic>> datasAdapter;
    MyDownloadFragmentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_download);
		FindViewById.init(this);
		initTitle();
		datasAdapter=new ArrayList<BaseListAdapter.ListAdapterItem<DbDownLoadMusic>>();
		adapter = new MyDownloadFragmentAdapter(datasAdapter);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DbDownLoadMusic m = datasAdapter.get(position).music;
				// Makes the whole downloaded list the play queue positioned at the tapped track
				// before playing or pausing.
				MusicOprationManager.setPlayList(DownloadCash.getCash().list(), m.getId(), MusicCash.TYPE_download);
				if (m!=null) {
					// The item's isPlay flag decides whether a tap pauses or plays, and is flipped
					// at once; the PLAY or PAUSE event then triggers a full rebuild.
					if (datasAdapter.get(position).isPlay) {
						datasAdapter.get(position).isPlay=false;
						MusicOprationManager.pause();
					} else {
						datasAdapter.get(position).isPlay=true;
						MusicOprationManager.play(m.getId());
					}
				}
			}
		});
	}
	
	@Override
	public void onEvent(Event<Object> event) {
		super.onEvent(event);
		// Any other event type leaves the list as it is.
		if (event.getEventType()==EventType.DOWNLOAD_COMPLATE_MUSIC||event.getEventType()==EventType.PLAY||event.getEventType()==EventType.PAUSE||event.getEventType()==EventType.DELETE_MUSIC) {
			setData();
		}
	}
	
	/**
	 * The count comes from DownloadCash.list() and not from the adapter items; only platforms 0, 1
	 * and 2 count, e.g. platforms 0, 1, 2 and 5 give "下载 3".
	 */
	public void notifyUI(){
		List<Music> list=DownloadCash.getCash().list();
		int lBsy=0;
		int himalaya=0;
		for (Music m : list) {
			if (m.getPlatform()==1||m.getPlatform()==0){
				lBsy++;
			}else if (m.getPlatform()==2) {
				himalaya++;
			}
		}
		int total=lBsy+himalaya;
		tv_song_num.setText("下载 "+total);
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setData() {
		datasAdapter.clear();
		List<DbDownLoadMusic>list=DownloadCash.getCash().getDownloadMusics();
		for (DbDownLoadMusic d : list) {
			BaseListAdapter.ListAdapterItem<DbDownLoadMusic> item=new BaseListAdapter.ListAdapterItem<DbDownLoadMusic>();
			item.music=d;
			item.isShow=false;
			// Each row's playing flag is read again from the player, so rows stay consistent after
			// external play or pause.
			if (MusicOprationManager.isPlay(d.getId())) {
				item.isPlay=true;
			} else {
				item.isPlay=false;
			}
			datasAdapter.add(item);
		}
		notifyUI();
	}

	@Override
	protected void onResume() {
		// Views are cleared first so the floating player bar is not added twice when the activity
		// resumes again.
		ll_bottom_layout.removeAllViews();
		MusicFloatBottom.getInstance().add(ll_bottom_layout);
		setData();
		super.onResume();
	}

	private void initTitle() {
		iv_title_left.setOnClickListener(this);
		tv_title_center.setText("我的下载");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
}
