/*
 * Contract for setting and rotating the bar's round cover image.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Bitmap;

public interface FloatBottom {
	public void setCircle(String imageUrl);

	public void setCircle(Bitmap b);

	public void startRotationCircle();

	public void stopRotationCircle();
}
