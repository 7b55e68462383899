/*
 * Converts dp and sp to pixels and reports the screen size from the application's display metrics.
 */
package com.brivetia.fm.tools;

import android.content.Context;

import com.brivetia.fm.app.App;

public class SizeTool {

	private SizeTool() {
		throw new AssertionError("SizeTool not instance");
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3dp at
		// density 1.5 is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth() {
		return App.get().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return App.get().getResources().getDisplayMetrics().heightPixels;
	}
}
