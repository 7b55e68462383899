/*
 * Icon bitmap pinned near the right edge of the bottom bar; it never consumes touches.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.brivetia.fm.app.App;
import com.brivetia.fms.R;

public class Next extends BaseModel implements ITouchAble {
	Paint paint = new Paint();
	public Bitmap bitmap = BitmapFactory.decodeResource(App.get()
			.getResources(), R.drawable.tuijian_next_icon);
	public int centerX, centerY;
	public int width_ = bitmap.getWidth();
	public int height_ = bitmap.getHeight();
	public int left, top;

	public Next(int width, int height) {
		// Places the right edge one x20 dimension in from width: width 1080, x20 40 and an icon of
		// 60 give centerX 1010 and left 980.
		centerX = width
				- (int) App.get().getResources().getDimension(R.dimen.x20)
				- width_ / 2;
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
