/*
 * Starts Activities from the Activity that ActivityManager reports as currently visible. The
 * overloads can pass one Serializable extra under Keys.KEY_COMMOM, and can finish the visible
 * Activity. Each method first runs FindViewById.superTypeJudge against Activity and throws a
 * RuntimeException naming the class when that check fails.
 */
package com.brivetia.fm.tools;

import android.app.Activity;
import android.content.Intent;

import com.brivetia.fm.app.Keys;
import com.brivetia.fm.manager.ActivityManager;
import com.selvobex.findviewbyid.FindViewById;

import java.io.Serializable;

/**
 * 页面的重定向<br>
 */
public class RedirectTool {
	/**
	 * The constructor throws, so the class is used only through its static methods.
	 */
	private RedirectTool() {
		throw new AssertionError("RedirectTool");
	}

	/**
	 * 页面重定向，没有数据传递
	 * @param clazz
	 */
	public static void forward(Class<?> clazz) {
		if (FindViewById.superTypeJudge(Activity.class, clazz)) {
			// The visible Activity is looked up twice here. If either lookup returns null, the
			// startActivity call throws NullPointerException.
			ActivityManager.getInstance().getCurrentVisibleActivity().startActivity(new Intent(ActivityManager.getInstance().getCurrentVisibleActivity(), clazz));
		} else {
			throw new RuntimeException(clazz.getName() + "不是Activity");
		}
	}

	/**
	 * 页面重定向，有数据传递
	 * @param clazz
	 * @param serializable
	 */
	public static void forward(Class<?> clazz, Serializable serializable) {
		if (FindViewById.superTypeJudge(Activity.class, clazz)) {
			Intent intent = new Intent(ActivityManager.getInstance().getCurrentVisibleActivity(), clazz);
			// The started Activity reads the value back under the same Keys.KEY_COMMOM key that
			// every overload uses.
			intent.putExtra(Keys.KEY_COMMOM, serializable);
			ActivityManager.getInstance().getCurrentVisibleActivity().startActivity(intent);
		} else {
			throw new RuntimeException(clazz.getName() + "不是Activity");
		}
	}

	/**
	 * 页面重定向，没有数据传递，直接删除当前Activity
	 * @param clazz
	 */
	public static void forwardAndFinish(Class<?> clazz) {
		if (FindViewById.superTypeJudge(Activity.class, clazz)) {
			Activity activity = ActivityManager.getInstance().getCurrentVisibleActivity();
			// finish only asks for the Activity to close, so the same object can still start the
			// next Activity on the following line.
			activity.finish();
			activity.startActivity(new Intent(activity, clazz));
		} else {
			throw new RuntimeException(clazz.getName() + "不是Activity");
		}
	}

	/**
	 * 页面重定向，有数据传递，直接删除当前Activity
	 * @param clazz
	 * @param serializable
	 */
	public static void forwardAndFinish(Class<?> clazz, Serializable serializable) {
		if (FindViewById.superTypeJudge(Activity.class, clazz)) {
			Activity activity = ActivityManager.getInstance().getCurrentVisibleActivity();
			activity.finish();
			Intent intent = new Intent(activity, clazz);
			intent.putExtra(Keys.KEY_COMMOM, serializable);
			activity.startActivity(intent);
		} else {
			throw new RuntimeException(clazz.getName() + "不是Activity");
		}
	}

}
