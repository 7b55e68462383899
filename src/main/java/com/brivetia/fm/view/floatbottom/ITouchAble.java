/*
 * Lets a drawn model claim a touch event by returning true.
 */
package com.brivetia.fm.view.floatbottom;

import android.view.MotionEvent;

public interface ITouchAble {
	public boolean onTouchEvent(MotionEvent event);
}
