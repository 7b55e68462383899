/*
 * Keeps downloaded-music records in memory and the database, with files under
 * Config.MP3_SAVE_PATH. load reads the rows into a CopyOnWriteArrayList, then a thread compares
 * the disk with the records. Each record whose .mp3 file is missing is resubmitted to
 * HttpDownloadClient, and each .mp3 in the folder with no matching record is deleted. add, delete
 * and deleteAll keep the list, the table and the files in step, and delete also sends a
 * DELETE_MUSIC event with the id. load must run first, since musics starts null.
 */
package com.brivetia.fm.cash;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.model.DbDownLoadMusic;
import com.brivetia.fm.model.Music;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.filedownload.lib.HttpDownloadClient;
import com.selvobex.filedownload.lib.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadCash implements ICash {

	private static DownloadCash INSTANCE = null;
	
	private List<DbDownLoadMusic> musics ;
	
	private DownloadCash(){}
	
	public void load(){
		musics = DBEngine.getInstace().dao().queryAll(DbDownLoadMusic.class);
		if(musics == null)
			musics = new ArrayList<DbDownLoadMusic>();
		// The reconcile thread below reads the list while downloads add to it.
		musics = new CopyOnWriteArrayList<DbDownLoadMusic>(musics);
		
		new Thread(){
			
			public void run() {
				File dir = new File(Config.MP3_SAVE_PATH);
				// Without the folder nothing is compared, so missing files are not queued again
				// either.
				if(!dir.exists())
					return;
				// re-download recorded music whose file is missing
				for(DbDownLoadMusic d : musics){
					if(!isExsitInDir(dir, d.getFileName())){
						// The client is initialised only when it is not already started, then each
						// missing file is submitted with its URL, folder and name.
						if(!HttpDownloadClient.client().isStart())
							HttpDownloadClient.client().init();
						HttpDownloadClient.client().submit(new Request(d.getAudioUrl(), d.getSaveDir(),d.getFileName()));
					}
				}
				
				// remove mp3 files that have no record
				List<File> deleteFiles = new ArrayList<File>();
				for(File f : dir.listFiles()){
					// Only .mp3 files are checked, and they match by exact file name; other files
					// stay.
					if(f != null && f.isFile() && f.getName().endsWith(".mp3")){
						boolean falg = false;
						for(DbDownLoadMusic d : musics){
							if(d.getFileName().equals(f.getName()))
								falg = true;
						}
						
						if(!falg){
							deleteFiles.add(f);
						}
					}
				}
				
				for(File f : deleteFiles){
					f.delete();
				}
				
			};
		}.start();
	}
	
	/**
	 * Scans the folder for an .mp3 file with exactly this name, listing the folder again on each
	 * call, so n records cost n listings.
	 */
	boolean isExsitInDir(File dir,String fileName){
		boolean flag = false;
		for(File f : dir.listFiles()){
			if(f != null && f.isFile() && f.getName().endsWith(".mp3")){
				if(f.getName().equals(fileName)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	public void add(DbDownLoadMusic d){
		if(d != null){
			musics.add(d);
			DBEngine.getInstace().dao().add(d);
		}
	}
	
	public List<Music> list(){
		List<Music> ms = new ArrayList<Music>();
		for(DbDownLoadMusic m : musics){
			ms.add(m.getMusic());
		}
		return ms;
	}
	public List<DbDownLoadMusic> getDownloadMusics() {
		return new ArrayList<DbDownLoadMusic>(musics);
	}
	
	/**
	 * The file at getFullPath is deleted and the event sent even when d is not in the list.
	 */
	public void delete(DbDownLoadMusic d){
		if(musics.contains(d)){
			musics.remove(d);
			DBEngine.getInstace().dao().delete(DbDownLoadMusic.class, "id=?", new String[]{d.getId()+""});
		}
		new File(d.getFullPath()).delete();
		EventEngine.getEngine().sendMessage(new Event<Integer>(EventType.DELETE_MUSIC, d.getId()));
	}
	
	/**
	 * Deletes every file in the folder, not only .mp3 files; exceptions, including a missing
	 * folder, are swallowed.
	 */
	public void deleteAll(){
		try {
			musics.clear();
			DBEngine.getInstace().dao().delete(DbDownLoadMusic.class, null, null);
			File dir = new File(Config.MP3_SAVE_PATH);
			for(File f : dir.listFiles()){
				if(f != null && f.isFile()){
					f.delete();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Linear scan by id over the records.
	 */
	public boolean hasDownload(int mId){
		boolean flag = false;
		for(DbDownLoadMusic d : musics){
			if(d.getId() == mId){
				flag = true;
				break;
			}
		}
		
		return flag;
	}
	
	@Override
	public void destroy() {
		// Clears and nulls the list and drops the singleton, so a later getCash needs load again.
		musics.clear();
		musics = null;
		INSTANCE = null;
	}
	
	public static DownloadCash getCash(){
		if(INSTANCE == null){
			synchronized (DownloadCash.class) {
				if(INSTANCE == null){
					INSTANCE = new DownloadCash();
				}
			}
		}
		return INSTANCE;
	}

}
