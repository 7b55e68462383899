/*
 * Reports the active network as a small code, using the application context from App.get().
 */
package com.brivetia.fm.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivetia.fm.app.App;

public class NetTool {

	private NetTool() {
		throw new AssertionError("NetTool not instance");
	}

	/**
	 * -1 没有网络，0 wifi，1 运营商（移动）网络及其他网络。
	 */
	public static int getNetType() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected also reports -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
	}
}
