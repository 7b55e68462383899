/*
 * Keeps DbCashMusic entries in memory, mirrored in the database, with their files under
 * Config.MP3_CASH. load reads every row into a CopyOnWriteArrayList and starts a thread that
 * removes entries older than a day from the list, the table and the disk. add writes to the list
 * and the table together. deleteAll clears the list, the table and every file in the cache folder.
 * Call load before add, list or getCashMusics, since musics starts null.
 */
package com.brivetia.fm.cash;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.model.DbCashMusic;
import com.brivetia.fm.model.Music;
import com.selvobex.db.sqlite.lib.DBEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CashCash implements ICash {

	private static CashCash INSTANCE = null;
	
	private List<DbCashMusic> musics ;
	
	private CashCash(){}
	
	public void load(){
		musics = DBEngine.getInstace().dao().queryAll(DbCashMusic.class);
		if(musics == null)
			musics = new ArrayList<DbCashMusic>();
		// The cleanup thread below and the download threads change the list while the UI reads it.
		musics = new CopyOnWriteArrayList<DbCashMusic>(musics);
		
		new Thread(){
			
			public void run() {
				
				// drop cached entries older than one day
				List<DbCashMusic> deles = new ArrayList<DbCashMusic>();
				for(DbCashMusic cash : musics){
					// getTime is parsed as epoch milliseconds; 24*60*60*1000 = 86,400,000 ms, so
					// an entry stamped 25 hours ago is removed and one stamped 23 hours ago stays;
					// a non-numeric time makes parseLong throw inside this thread.
					if(System.currentTimeMillis() - Long.parseLong(cash.getTime()) > 24 * 60 * 60 * 1000){
						deles.add(cash);
					}
				}
				
				for(int i = 0 ;i < deles.size() ; i ++){
					musics.remove(deles.get(i));
					DBEngine.getInstace().dao().delete(DbCashMusic.class, "id=?", new String[]{deles.get(i).getId()+""});
					new File(deles.get(i).getFullPath()).delete();
				}
				
			};
		}.start();
	}
	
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
	
	public void add(DbCashMusic d){
		if(d != null){
			musics.add(d);
			DBEngine.getInstace().dao().add(d);
		}
	}
	
	public List<Music> list(){
		List<Music> ms = new ArrayList<Music>();
		for(DbCashMusic m : musics){
			ms.add(m.getMusic());
		}
		return ms;
	}
	/**
	 * Returns a snapshot copy, so changes to it don't touch the cache.
	 */
	public List<DbCashMusic> getCashMusics() {
		return new ArrayList<DbCashMusic>(musics);
	}
	
	/**
	 * Any exception is swallowed, including the NullPointerException when listFiles returns null
	 * for a missing folder; the list and table are cleared before files are touched.
	 */
	public void deleteAll(){
		try {
			musics.clear();
			DBEngine.getInstace().dao().delete(DbCashMusic.class, null, null);
			File dir = new File(Config.MP3_CASH);
			for(File f : dir.listFiles()){
				if(f != null && f.isFile()){
					f.delete();
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Leaves musics null and drops the singleton, so the next getCash builds a fresh instance that
	 * needs load again.
	 */
	@Override
	public void destroy() {
		musics.clear();
		musics = null;
		INSTANCE = null;
	}
	
	/**
	 * Creates the instance lazily; the class lock stops two threads from each constructing one.
	 */
	public static CashCash getCash(){
		if(INSTANCE == null){
			synchronized (CashCash.class) {
				if(INSTANCE == null){
					INSTANCE = new CashCash();
				}
			}
		}
		return INSTANCE;
	}

}
