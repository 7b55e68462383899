/*
 * Logs at error level under a fixed prefix plus the caller's name, turning null arguments into
 * text.
 */
package com.selvobex.mp3.lib;

import android.util.Log;

public class Mp3Debug {

	private static final String TAG = "com.selvobex.mp3 ";
	
	private Mp3Debug() {
		throw new AssertionError("not instance Mp3Debug");
	}

	public static void debug(String className , String msg){
		msg = msg==null ? "null" : msg ;
		className = className == null ? "" : className ;
		Log.e(TAG+className, msg);
	}

}
