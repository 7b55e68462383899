/*
 * Abstract base for every piece drawn onto the bottom bar's canvas.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Canvas;

public abstract class BaseModel {
	public abstract void drawMysSelf(Canvas canvas);
}
