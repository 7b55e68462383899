/*
 * Keeps the play queue as a process-wide singleton: a list of Music, a playIndex cursor into it,
 * and the type of source it was loaded from. Callers load the queue with resetList or reset and
 * move the cursor with next, last, random or setMusic. MusicHelper then reads
 * getCurrentPlayMusicUrl to play the track under the cursor. resetList, last, next, random and
 * getCurrentPlayMusicUrl are synchronized on the instance; reset, update and setMusic are not.
 */
package com.brivetia.fm.mp3;

import com.brivetia.fm.cash.CashCash;
import com.brivetia.fm.cash.DownloadCash;
import com.brivetia.fm.cash.ICash;
import com.brivetia.fm.model.DbCashMusic;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.model.Music;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class MusicCash implements ICash {

	/**
	 * Values stored in currentType and returned by getCurrentType.
	 */
	public final static byte TYPE_tuijian = 0;
	public final static byte TYPE_fenlei = 1;
	public final static byte TYPE_shoucang = 2;
	public final static byte TYPE_download = 3;
	
	public static String TYPE_fenlei_name = "";
	
	private MusicCash() {
		super();
		if (currentList == null) {
			currentList = new Vector<Music>();
		}
	}

	private static volatile MusicCash INSTANCE = null;
	private Vector<Music> currentList = new Vector<Music>();
	private int playIndex = 0;
	private byte currentType;
	
	/**
	 * Copies list into the queue (a null list leaves it empty) and points playIndex at the entry
	 * with the matching id, or at 0 if none matches. For example, ids [7, 9, 4] with id 4 give
	 * playIndex 2. TYPE_fenlei_name is overwritten only for TYPE_tuijian and keeps its old value
	 * otherwise.
	 */
	public synchronized void resetList(List<Music> list , int id,byte currentType) {
		this.currentType = currentType;
		if(this.currentType == TYPE_tuijian){
			TYPE_fenlei_name = "推荐";
		}
		if (currentList == null) {
			currentList = new Vector<Music>();
		}
		currentList.clear();
		if(list != null){
			currentList.addAll(list);
		}
		boolean ok = false;
		for (int i = 0; i < currentList.size(); i++) {
			if(currentList.get(i).getId() == id){
				playIndex = i;
				ok = true;
				break;
			}
		}
		if(!ok){
			playIndex = 0;
		}
	}
	
	/**
	 * Replaces the list and points playIndex at the current track in the new one, or at the first
	 * entry when it is not there.
	 */
	public void reset(List<Music> ms) {
		// Read before clear so that indexOf, which compares with equals, can look for the same
		// track in the new list. A missing track gives -1, which Math.max turns into 0.
		Music current = getCurrentIndexMusic();
		currentList.clear();
		currentList.addAll(ms);
		playIndex = current == null ? 0 : Math.max(0, currentList.indexOf(current));
	}
	
	//用新的歌曲对象替换列表中同id的歌曲
	public void update(Music m){
		if(m != null){
			for (int i = 0; i < currentList.size(); i++) {
				if(currentList.get(i).getId() == m.getId()){
					currentList.set(i, m);
					return;
				}
			}
		}
	}

	/**
	 * At index 0 or on an empty list this returns null without moving the cursor. next behaves the
	 * same at the final index, for example with 3 entries and playIndex 2.
	 */
	public synchronized Music last() {
		Music music = null;
		if (playIndex <= 0 || currentList.size() ==0) {
			return music;
		}
		playIndex--;
		music = currentList.get(playIndex);
		return music;
	}

	public synchronized Music next() {
		Music music = null;
		if (playIndex >= currentList.size() - 1 || currentList.size() ==0) {
			return music;
		}
		playIndex++;
		music = currentList.get(playIndex);
		return music;
	}

	public synchronized void play() {
		if (currentList.size() != 0) {
			MusicHelper.getHelper().startPlay(getCurrentPlayMusicUrl());
		}
	}

	public synchronized void pause() {
		MusicHelper.getHelper().pause();
	}

	public synchronized Music random() {
		int size = currentList.size();
		if (size == 0) {
			return null;
		}
		int min=0,max = size;  
		Random rand = new Random();
		// nextInt(size) already lies in 0..size-1, and taking it modulo size+1 leaves it
		// unchanged, so size 5 gives a value from 0 to 4.
		int s = rand.nextInt(max) % (max - min + 1) + min;
		playIndex = s;
		return currentList.get(playIndex);
	}

	public void setMusic(int id) {
		for (int i = 0; i < currentList.size(); i++) {
			if (currentList.get(i).getId() == id) {
				playIndex = i;
				break;
			}
		}
	}

	/**
	 * Looks up the track under the cursor by id, first in the cache list and then in the download
	 * list, and returns a path only if that file exists and is nonempty. If either lookup throws,
	 * the exception is printed and the track's remote audio URL is returned.
	 */
	public synchronized String getCurrentPlayMusicUrl(){
		try {
			List<DbCashMusic> cashMusics = CashCash.getCash().getCashMusics();
			for (DbCashMusic dbCashMusic : cashMusics) {
				if(dbCashMusic.getId() == currentList.get(playIndex).getId()){
					File file = new File(dbCashMusic.getFullPath());
					if(file.exists() && file.length() > 0){
						return dbCashMusic.getFullPath();
					}
				}
			}
			List<DbDownLoadMusic> downloadMusics = DownloadCash.getCash().getDownloadMusics();
			for (DbDownLoadMusic dbDownLoad : downloadMusics) {
				if(dbDownLoad.getId() == currentList.get(playIndex).getId()){
					File file = new File(dbDownLoad.getFullPath());
					if(file.exists() && file.length() > 0){
						return dbDownLoad.getFullPath();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentList.get(playIndex).getAudioUrl();
	}
	@Override
	public void destroy() {
		if (currentList != null) {
			currentList.clear();
		}
		INSTANCE = null;
	}

	public boolean isInDownload() {
		// Unlike getCurrentPlayMusicUrl, a matching id in either list counts here even if the file
		// is gone or empty.
		List<DbCashMusic> cashMusics = CashCash.getCash().getCashMusics();
		for (DbCashMusic dbCashMusic : cashMusics) {
			if(currentList.get(playIndex).getId() == dbCashMusic.getId()){
				return true;
			}
		}
		List<DbDownLoadMusic> downloadMusics = DownloadCash.getCash().getDownloadMusics();
		for (DbDownLoadMusic dbDownLoadMusic : downloadMusics) {
			if(currentList.get(playIndex).getId() == dbDownLoadMusic.getId()){
				return true;
			}
		}
		return false;
	}
	public int getCurrentPlayMusicId() {
		if(MusicHelper.getHelper().isPlaying()){
			try {
				return currentList.get(playIndex).getId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sentinel returned when nothing is playing or the cursor lies outside the list.
		return -10000;
	}

	//获得游标所示的歌曲对象
	public Music getCurrentIndexMusic(){
		try {
			return currentList.get(playIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isPlay(int id) {
		return (getCurrentPlayMusicId() == id)
				&& MusicHelper.getHelper().isPlaying();
	}

	public static MusicCash getCash(){
		// Uses double-checked locking on the volatile INSTANCE. Because destroy clears INSTANCE,
		// the next call builds a fresh, empty queue.
		if (INSTANCE == null) {
			synchronized (MusicCash.class) {
				if (INSTANCE == null) {
					INSTANCE = new MusicCash();
				}
			}
		}
		return INSTANCE;
	}
	
	//是否是最后一首
	public boolean isLastOne(){
		// Returns false on an empty list, since size - 1 is then -1 and playIndex is never
		// negative.
		return playIndex == currentList.size() - 1;
	}
	
	//游标设置为第一首
	public void resetOne(){
		playIndex =0;
	}
	
	//判断是否是对应列表的歌曲
	public boolean hasInPlayList(int musicId){
		for (Music music : currentList) {
			if(music.getId() == musicId){
				return true;
			}
		}
		return false;
	}

	//播放类型，0推荐，1分类，2收藏，3下载
	public byte getCurrentType() {
		return currentType;
	}
	
	public Vector<Music> getCurrentList(){
		// Returns a copy, so callers can iterate over it or change it without touching the queue.
		return currentList == null ? null : new Vector<Music>(currentList);
	}

}
