/*
 * Shows a short Toast with the application context, posted to the UI thread of the visible
 * Activity. test takes a message and does nothing.
 */
package com.brivetia.fm.tools;

import android.widget.Toast;

import com.brivetia.fm.app.App;
import com.brivetia.fm.manager.ActivityManager;

public class ToastTool {

	private ToastTool() {
		throw new AssertionError("ToastTool not instance");
	}

	public static void show(final String msg) {
		ActivityManager.getInstance().getCurrentVisibleActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.get(),String.valueOf(msg), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void test(String msg) {
	}
}
