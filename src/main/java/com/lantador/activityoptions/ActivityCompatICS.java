/*
 * Starts an activity with the shared-element options copied into its intent extras, and turns off
 * the system transition so the new screen can play its own animation.
 */
package com.lantador.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 带共享元素打开界面：系统的切换动画关闭，由 TransitionCompat 在新界面里播放。
 */
public class ActivityCompatICS {

	public static void startActivity(Activity activity, Intent intent, Bundle options) {
		intent.putExtras(options);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}
}
