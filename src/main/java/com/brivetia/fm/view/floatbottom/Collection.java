/*
 * Icon bitmap drawn at a fixed position on the bottom bar; it never consumes touches.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.brivetia.fm.app.App;
import com.brivetia.fms.R;

public class Collection extends BaseModel implements ITouchAble {
	Paint paint = new Paint();
	public Bitmap bitmap = BitmapFactory.decodeResource(App.get()
			.getResources(), R.drawable.tuijian_like2_icon);
	public int centerX, centerY;
	public int width_ = bitmap.getWidth();
	public int height_ = bitmap.getHeight();
	public int left, top;

	public Collection(int width, int height) {
		// Centering at width/4 + width_/2 + width/2 puts the left edge at three quarters of the
		// width: 810 for a width of 1080.
		centerX = width / 4 + width_ / 2 + width / 2;
		// Vertically centered in the bar's starting height.
		centerY = height / 2;
		left = centerX - width_ / 2;
		top = centerY - height_ / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void drawMysSelf(Canvas canvas) {
		canvas.drawBitmap(bitmap, left, top, paint);
	}
}
