/*
 * Round cover image on the bottom bar whose horizontal position tracks the bar's height. While the
 * bar is dragged, FloatBottomView calls moveBig or moveSmall with the height change. Each shifts
 * left by a proportional slice of the minLeft-to-maxLeft range and recenters top on My's current
 * height. moveDownFix then slides the image back to minLeft on a worker thread. Those moves and
 * drawing share left and top, and the moves are guarded by the object lock.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.brivetia.fm.app.App;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;

class Circle extends BaseModel implements ITouchAble {
	Paint paint = new Paint();
	public Bitmap bitmap = null;
	public int centerX, centerY;
	public int width_;
	public int height_;
	// Written by moveDownFix's thread and by the UI thread, and read when drawing.
	public volatile int left, top;

	public int minLeft;
	public int minTop;
	public int maxLeft;
	public int maxTop;

	Canvas canvas = null;

	public Circle(Bitmap srcBitmap, int _height) {
		bitmap = srcBitmap;
		width_ = srcBitmap.getWidth();
		height_ = srcBitmap.getHeight();
		// The left edge sits one x20 dimension in from the view's left, vertically centered in the
		// given height.
		centerX = (int) App.get().getResources().getDimension(R.dimen.x20)
				+ width_ / 2;
		centerY = _height / 2;
		left = centerX - width_ / 2;
		top = centerY - height_ / 2;

		// The starting position is the lower bound that moveDownFix returns to.
		minLeft = left;
		minTop = top;
		maxLeft = SizeTool.getScreenWidth() / 2;
		maxTop = SizeTool.getScreenHeight() / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void drawMysSelf(Canvas canvas) {
		canvas.drawBitmap(bitmap, left, top, paint);
		if (this.canvas == null) {
			this.canvas = canvas;
		}
	}

	public synchronized void moveBig(int move) {
		int x = left;
		x = x + getChangeValue(move, maxLeft - minLeft);

		top = FloatBottomView.instance.getMyView().getHeight()/2 - height_/2;
		left = x;
	}

	// Scales a height change into a proportional share of the given range
	int getChangeValue(int move, int cutValue) {
		// Multiplies before dividing so integer truncation only hits the result: a move of 50 with
		// a range of 400 and a height span of 1000 gives 20.
		return move
				* cutValue / (FloatBottomView.instance.getMyView().getMaxHeight() - FloatBottomView.instance
				.getMyView().getMinHeight());
	}

	public void moveDownFix() {
		// Steps left back one pixel every 50 ms on a background thread until it reaches minLeft,
		// asking the view to redraw after each step.
		new Thread() {
			public void run() {
				while (true) {
					synchronized (Circle.this) {
						left--;
						top = FloatBottomView.instance.getMyView().getHeight()/2 - height_/2;
						// Uses postInvalidate rather than invalidate because this loop runs off
						// the UI thread.
						FloatBottomView.instance.postInvalidate();

						if (left <= minLeft) {
							left = minLeft;
							break;
						}
					}

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void moveUpFix() {

	}

	public synchronized void moveSmall(int move) {
		int x = left;
		x = x - getChangeValue(move, maxLeft - minLeft);

		top = FloatBottomView.instance.getMyView().getHeight()/2 - height_/2;
		left = x;
	}
}
