/*
 * Holds app-wide static configuration: a refresh value, the channel name, fixed paths under a
 * TimeFM folder on external storage, and the stored playback settings. Setting keeps three
 * booleans in memory and mirrors them to SharedPreManager. The fields only reflect stored values
 * after init runs, which App.onCreate does; until then they hold their defaults. getImei needs
 * App.get() to return a live Application.
 */
package com.brivetia.fm.app;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.brivetia.fm.manager.SharedPreManager;

import java.io.File;

public class Config {

	public static long REFRESH_TIME = 1000;
	
	public static String channel = "channel";
	
	/**
	 * Unlike the directory constants below, this path has no trailing separator.
	 */
	public static final String USER_ICON = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator+"user_icon";
	
	public static final Setting setting = new Setting();
	
	public static class Setting{
		
		public boolean wifi_play = false;
		public boolean wifi_auto_cash = true;
		public boolean auto_play = false;
		
		
		
		/**
		 * The defaults passed to getBoolean match the field initialisers, so an empty store leaves
		 * wifi_play false, wifi_auto_cash true and auto_play false.
		 */
		public void init(){
			wifi_play = SharedPreManager.getInstance().getBoolean(Keys.wifi_play, false);
			wifi_auto_cash = SharedPreManager.getInstance().getBoolean(Keys.wifi_auto_cash, true);
			auto_play = SharedPreManager.getInstance().getBoolean(Keys.auto_play, false);
		}
		
		/**
		 * Each change method writes storage first and then the in-memory field, so the two stay
		 * equal after the call.
		 */
		public void change_wifi_play(boolean flag){
			SharedPreManager.getInstance().putBoolean(Keys.wifi_play, flag);
			wifi_play = flag;
		}
		
		public void change_wifi_auto_cash(boolean flag){
			SharedPreManager.getInstance().putBoolean(Keys.wifi_auto_cash, flag);
			wifi_auto_cash = flag;
		}
		
		public void change_auto_play(boolean flag){
			SharedPreManager.getInstance().putBoolean(Keys.auto_play, flag);
			auto_play = flag;
		}
		
	}
	
	/**
	 * All paths are built once, when the class loads; the directory constants end with a separator
	 * so a file name can be appended directly.
	 */
	public static final String MP3_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "mp3" +File.separator;
	
	public static final String MP3_CASH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "cash" +File.separator;

	public static final String APK_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "apk" +File.separator;
	public static final String IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "image" +File.separator;
	
	public static final String IMAGE_OPEN_LOG_SAVE_PATH_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "image" +File.separator +"open_log.png";
	
	/**
	 * Same string value as IMAGE_SAVE_PATH, and IMAGE_OPEN_LOG_SAVE_PATH_FILE is open_log.png
	 * inside it.
	 */
	public static final String IMAGE_OPEN_LOG_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "image" +File.separator ;
	
	public static final String USER_ICON_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"TimeFM"+File.separator + "image" +File.separator ;
	

	/**
	 * Returns an empty string when the telephony service reports no device id; getDeviceId is
	 * called twice.
	 */
	public static String getImei(){
		TelephonyManager tm = (TelephonyManager)App.get().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() == null ? "" : tm.getDeviceId();
	}
}
