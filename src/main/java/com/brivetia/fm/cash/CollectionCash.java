/*
 * Tracks collected music in an in-memory list backed by the database and synced with the server.
 * load posts a query for page 1 with up to 100 items. onJson replaces the list with the parsed
 * server result and falls back to stored rows when that result is empty; onFailure also falls back
 * to stored rows. add and cancalCollection update the list and the table, send a COLLECTION or
 * CANCEL_COLLECTION event and update MusicFloatBottom. cancalCollection also posts a cancel
 * request.
 */
package com.brivetia.fm.cash;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.DbCollectionMusic;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.events.Event;
import com.selvobex.events.EventEngine;
import com.selvobex.events.EventType;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionCash implements ICash {

	private static CollectionCash INSTANCE = null;
	
	List<DbCollectionMusic> list = new ArrayList<DbCollectionMusic>();
	
	public void load(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", UserCash.getCash().getNumber());
		map.put("imei", Config.getImei());
		map.put("page", "1");
		map.put("pageSize", "100");
		map.put("usdMethod", "4");
		// The sessionId is added only when a user record exists.
		if(App.get().isLogin()){
			map.put("sessionId", UserCash.getCash().queryCash().getSid());
		}
		
		map = URLManager.getInstance().getCollection(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.setListener(new HttpResponseListener() {
			
			@Override
			public <T> void onSuccess(Response<T> t) {
				
			}
			
			@Override
			public void onFailure(int code, String msg, Throwable e) {
				list = DBEngine.getInstace().dao().queryAll(DbCollectionMusic.class);
				if(list == null)
					list = new ArrayList<DbCollectionMusic>();
			}
			
			@Override
			public <T> T onJson(String data) {
				// If parseOuterJson returns null, list keeps its previous contents; the method
				// always returns null.
				GenericModel genericModel = JsonClient.client().parseOuterJson(data);
				if(genericModel != null){
					list = JsonClient.client().parseCollection(genericModel.getData());
					
					// A server list is kept only when it is non-empty, and this path does not
					// write it into the database.
					if(list == null || list.size() <= 0)
						list = DBEngine.getInstace().dao().queryAll(DbCollectionMusic.class);
					if(list == null)
						list = new ArrayList<DbCollectionMusic>();
				}
				
				return null;
			}
		}).build().http();
	}
	
	public void add(DbCollectionMusic dbMusic){
		// Duplicates are found by equals and skipped, so no second row, event or notification is
		// produced.
		if(dbMusic != null && ! list.contains(dbMusic)){
			list.add(dbMusic);
			DBEngine.getInstace().dao().add(dbMusic);
			EventEngine.getEngine().sendMessage(new Event<DbCollectionMusic>(EventType.COLLECTION, dbMusic));
			MusicFloatBottom.getInstance().notifyCollection(dbMusic.getId(),true);
		}
	}
	
	/**
	 * The local list and table change only when an entry with this id is found, but the cancel
	 * request is posted to the server in every case, and its listener callbacks do nothing.
	 */
	public void cancalCollection(int musicId){
		DbCollectionMusic mCash = null;
		for(DbCollectionMusic m : list){
			if(m.getId() == musicId){
				mCash = m;
				break;
			}
		}
		
		if(mCash != null){
			list.remove(mCash);
			DBEngine.getInstace().dao().delete(DbCollectionMusic.class, "id=?", new String[]{musicId + ""});
			EventEngine.getEngine().sendMessage(new Event<DbCollectionMusic>(EventType.CANCEL_COLLECTION, mCash));
			MusicFloatBottom.getInstance().notifyCollection(musicId,false);
		}
		
		
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", UserCash.getCash().getNumber());
		map.put("imei", Config.getImei());
		map.put("id", musicId + "");
		map.put("usdMethod", "4");
		if(App.get().isLogin()){
			map.put("sessionId", UserCash.getCash().queryCash().getSid());
		}
		map = URLManager.getInstance().cancelCollection(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT())
		.setMap(map)
		.setListener(new HttpResponseListener() {
			
			@Override
			public <T> void onSuccess(Response<T> t) {
				
			}
			
			@Override
			public void onFailure(int code, String msg, Throwable e) {
				
			}
			
			@Override
			public <T> T onJson(String data) {
				return null;
			}
		}).build().http();
	}
	
	/**
	 * Linear scan by id; returns false when list is null.
	 */
	public boolean isCollection(int musicId){
		boolean flag = false;
		if(list != null){
			for(DbCollectionMusic m : list){
				if(m.getId() == musicId){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	public List<Music> list(){
		List<Music> ms = new ArrayList<Music>();
		for(DbCollectionMusic m : list){
			ms.add(m.getMusic());
		}
		return ms;
	}
	/**
	 * Returns the live list rather than a copy, so callers' changes affect the cache.
	 */
	public List<DbCollectionMusic> get() {
		return list;
	}
	
	public static CollectionCash getCash(){
		if(INSTANCE == null){
			synchronized (CollectionCash.class) {
				if(INSTANCE == null){
					INSTANCE = new CollectionCash();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public void destroy() {
		// Empties the list for anyone still holding it through get, then drops the singleton.
		if(list != null)
			list.clear();
		INSTANCE = null;
	}

}
