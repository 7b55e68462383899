/*
 * Android service that runs music downloads on the shared HttpDownloadClient. Callers put the work
 * in static fields through one of the setDownloadMusic overloads and then start the service; each
 * start command reads that state. A single track is checked against the downloaded cache and the
 * in-flight list before it is submitted. A batch list is submitted whole, with a counter of
 * outstanding requests. The service stops itself when the in-flight list (single mode) or the
 * counter (batch mode) reaches zero, and onDestroy stops the client.
 */
package com.brivetia.fm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brivetia.fm.app.App;
import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.model.DbCashMusic;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.tools.ToastTool;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.filedownload.lib.HttpDownloadClient;
import com.selvobex.filedownload.lib.IFileDownCallback;
import com.selvobex.filedownload.lib.Request;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载服务
 *
 */
public class DownloadService extends Service {
	/**
	 * Last single track set; it stays set after downloading, so a repeat start command checks it
	 * again against the cache and the in-flight list.
	 */
	private static DbDownLoadMusic music = null;
	/**
	 * Chooses which static field download reads; whichever setter was called last wins.
	 */
	private static boolean isSingleMusic = true;
	public static List<DbCashMusic> hasDownloadMusics;
	/**
	 * In-flight single tracks, shared between download and its callbacks; contains and remove
	 * depend on DbDownLoadMusic equality.
	 */
	Vector<DbDownLoadMusic> downloadingMusics = new Vector<DbDownLoadMusic>(); 
	/**
	 * Outstanding batch requests; both onError and onComplate decrement it.
	 */
	AtomicInteger size = new AtomicInteger(0);
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {
		HttpDownloadClient.client().init();
		downloadingMusics.clear();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		download();
		return super.onStartCommand(intent, flags, startId);
	}
	public static void setDownloadMusic(DbDownLoadMusic downloadMusic){
		isSingleMusic = true;
		music = downloadMusic;
	}
	
	public static void setDownloadMusic(List<DbCashMusic> musics){
		isSingleMusic = false;
		hasDownloadMusics = musics;
	}
	public static DbDownLoadMusic getDownloadMusic(){
		return music;
	}
	
	private void download(){
		// If the client is not running, it is re-initialized and the in-flight list is cleared, so
		// stale entries cannot block a new download as already in progress.
		if(!HttpDownloadClient.client().isStart()){
			HttpDownloadClient.client().init();
			downloadingMusics.clear();
		}
		if(!isSingleMusic){
			downloadAllMusics();
			return ;
		}
		final DbDownLoadMusic dbDownload = getDownloadMusic();
		if(dbDownload != null){
			// The already-downloaded check comes before the in-flight check; either match only
			// shows a toast and submits nothing.
			if(DownloadCash.getCash().list().contains(dbDownload)){
				printf("已下载过了哦！");
				return;
			}else if(downloadingMusics.contains(dbDownload)){
				printf("此歌曲正在下载！");
				return ;
			}else{
				downloadingMusics.add(dbDownload);
				printf("已添加到下载列表了！");
			}
		}else{
			return ;
		}
		final Request r = new Request(dbDownload.getAudioUrl(), dbDownload.getSaveDir(), dbDownload.getFileName());
		r.addFileDownCallback(new IFileDownCallback() {
			@Override
			public void onStart() {
				Log.e("=====onStart=====", "");
				EventEngine.getEngine().sendMessage(new Event<Integer>(EventType.DOWNLOAD_MUSIC,dbDownload.getId()));
			}
			
			@Override
			public void onProgress(long pro) {
				Log.e("=====onProgress=====", pro+"");
			}
			
			@Override
			public void onFileLen(long len) {
				Log.e("=====onFileLen=====", len+"");
			}
			
			@Override
			public void onError(String msg, Throwable t) {
				printf(dbDownload.getFileName()+"下载出错了！");
				Log.e("=====onError=====", msg+"");
				// Removing the track lets a later start retry it; the service is not stopped on
				// error in single mode.
				downloadingMusics.remove(dbDownload);
				EventEngine.getEngine().sendMessage(new Event<String>(EventType.ERROR, dbDownload.getFileName()+"下载出错了！"));
			}
			
			@Override
			public void onComplate(long size) {
				Log.e("===onComplate=======", size+"");
				printf("下载完成！");
				downloadingMusics.remove(dbDownload);
				// Stops the service once the last in-flight single track finishes; the cache add
				// and the event below still run afterwards.
				if(downloadingMusics.size() == 0){
					App.get().stopService(new Intent(App.get(),DownloadService.class));
				}
				DownloadCash.getCash().add(dbDownload);
				EventEngine.getEngine().sendMessage(new Event<Integer>(EventType.DOWNLOAD_COMPLATE_MUSIC,dbDownload.getId()));
			}
		});
		HttpDownloadClient.client().submit(r);
	}
	
	private void downloadAllMusics(){
		if(hasDownloadMusics == null){
			return ;
		}
		// Set before any submission so an early callback cannot reach zero too soon; for example,
		// 3 tracks give 3, and two completions plus one error bring it to 0 and stop the service.
		// An empty list submits nothing and leaves the service running.
		size.set(hasDownloadMusics.size());
		for (final DbCashMusic d : hasDownloadMusics) {
			final Request r = new Request(d.getAudioUrl(), d.getSaveDir(), d.getFileName());
			r.addFileDownCallback(new IFileDownCallback() {
				@Override
				public void onStart() {
					Log.e("xxxxxxx", "下載音樂   "+ d.getId());
				}
				
				@Override
				public void onProgress(long pro) {
					Log.e("onProgress", pro+"");
				}
				
				@Override
				public void onFileLen(long len) {
					Log.e("onFileLen", len+"");
				}
				
				@Override
				public void onError(String msg, Throwable t) {
					// A failed request is outstanding no more, so the last one stops the service too.
					if(size.decrementAndGet() <= 0){
						App.get().stopService(new Intent(App.get(),DownloadService.class));
					}
				}
				
				@Override
				public void onComplate(long size) {
					Log.e("xxxxxxx", "下載完成   "+ d.getId());
					CashCash.getCash().add(d);
					// Qualified because the callback parameter named size hides the counter field.
					int s = DownloadService.this.size.decrementAndGet();
					if(s <=0 ){
						App.get().stopService(new Intent(App.get(),DownloadService.class));
					}
				}
			});
			HttpDownloadClient.client().submit(r);
		}
		
	}
	
	/**
	 * Shows a toast on the UI thread of the current visible activity; appending "" turns a null
	 * message into the text "null".
	 */
	public void printf(final String msg){
		ActivityManager.getInstance().getCurrentVisibleActivity().runOnUiThread(new Runnable() {
			public void run() {
				ToastTool.show(msg+"");
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Stops the shared client; the next onCreate initializes it again.
		HttpDownloadClient.client().stop();
		super.onDestroy();
	}

}
