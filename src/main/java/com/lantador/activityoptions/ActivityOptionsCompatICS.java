/*
 * Records shared-element data for a screen change. makeSceneTransitionAnimation stores each view's
 * on-screen rectangle and the id to look up in the next screen, in matching order. toBundle
 * returns the Bundle that ActivityCompatICS copies into the intent.
 */
package com.lantador.activityoptions;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;

/**
 * 记录共享元素：每个视图当前在屏幕上的位置，以及它在下一个界面中对应的 id。
 */
public class ActivityOptionsCompatICS {

	public static final String KEY_IDS = "transition:ids";
	public static final String KEY_BOUNDS = "transition:bounds";

	private final Bundle bundle = new Bundle();

	public static ActivityOptionsCompatICS makeSceneTransitionAnimation(Activity activity, Pair<View, Integer>... sharedElements) {
		ActivityOptionsCompatICS options = new ActivityOptionsCompatICS();
		int[] ids = new int[sharedElements.length];
		ArrayList<Rect> bounds = new ArrayList<Rect>();
		for (int i = 0; i < sharedElements.length; i++) {
			View view = sharedElements[i].first;
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Bounds are taken when this is called, so the views must already be laid out; an
			// unmeasured view gives a zero-size rectangle.
			bounds.add(new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
			// ids[i] and bounds entry i describe the same pair; the receiving side matches them by
			// index.
			ids[i] = sharedElements[i].second;
		}
		options.bundle.putIntArray(KEY_IDS, ids);
		options.bundle.putParcelableArrayList(KEY_BOUNDS, bounds);
		return options;
	}

	public Bundle toBundle() {
		return bundle;
	}
}
