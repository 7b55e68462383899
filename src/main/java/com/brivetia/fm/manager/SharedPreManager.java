/*
 * Wraps one private SharedPreferences file, opened through the App context, behind a lazily
 * created singleton. Each put writes one value and commits it at once, and each get returns the
 * stored value or the caller's default. After destory, this instance drops puts and returns
 * defaults from gets, while getInstance builds a new instance that reopens the file.
 */
package com.brivetia.fm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivetia.fm.app.App;

public class SharedPreManager {

	/**
	 * File name passed to getSharedPreferences; changing it points the app at a different, empty
	 * store.
	 */
	static final String NAME = "time_fm_shared";

	private static SharedPreManager INSTANCE = null;
	
	private SharedPreferences preferences = null;
	
	private SharedPreManager(){
		preferences = App.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// One editor serves every put; each put commits right after writing, so no change waits
		// for a later call.
		editor = preferences.edit();
	}
	
	public static SharedPreManager getInstance() {
		if (INSTANCE == null) {
			synchronized (SharedPreManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new SharedPreManager();
				}
			}
		}
		return INSTANCE;
	}
	
	public void destory(){
		preferences = null;
		editor = null;
		// Clearing INSTANCE lets the next getInstance reopen the file; callers that keep the old
		// reference get no-op puts.
		INSTANCE = null;
	}
	
	/*
	 * 存入SharePreference
	 */
	SharedPreferences.Editor editor;
	
	public void putBoolean(String key, boolean val){
		if(editor != null){
			editor.putBoolean(key, val);
			// commit writes synchronously on the calling thread before returning.
			editor.commit();
		}
	}
	
	public void putFloat(String key, float val){
		if(editor != null){
			editor.putFloat(key, val);
			editor.commit();
		}
	}
	
	public void putInt(String key, int val){
		if(editor != null){
			editor.putInt(key, val);
			editor.commit();
		}
	}
	
	public void putLong(String key, long val){
		if(editor != null){
			editor.putLong(key, val);
			editor.commit();
		}
	}
	
	public void putString(String key, String val){
		if(editor != null){
			editor.putString(key, val);
			editor.commit();
		}
	}
	
	/*
	 * 取出SharedPreference
	 */
	
	public boolean getBoolean(String key, boolean defalutValue){
		// preferences is null only after destory; the caller's default is then returned unchanged.
		return preferences != null ? preferences.getBoolean(key, defalutValue) : defalutValue;
	}
	
	public float getFloat(String key, float defalutValue){
		return preferences != null ? preferences.getFloat(key, defalutValue) : defalutValue;
	}
	
	public int getInt(String key, int defalutValue){
		return preferences != null ? preferences.getInt(key, defalutValue) : defalutValue;
	}
	
	public long getLong(String key, long defalutValue){
		return preferences != null ? preferences.getLong(key, defalutValue) : defalutValue;
	}
	
	public String getString(String key, String defalutValue){
		// Example: getString("k", "x") on a key never stored returns "x".
		return preferences != null ? preferences.getString(key, defalutValue) : defalutValue;
	}
}
