/*
 * Model of the whole bottom bar: it owns the circle, the text and two icons, and tracks the bar's
 * height between minHeight and maxHeight. It turns drags into resize calls on
 * FloatBottomView.instance. Touches are tested against myRect, a strip along the bottom of the
 * screen whose top is rebuilt by setHeight whenever the height changes. On release the bar snaps
 * to either bound.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.brivetia.fm.app.App;
import com.brivetia.fm.tools.BitmapTool;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;

public class My extends BaseModel implements ITouchAble {

	private int minHeight = (int) App.get().getResources()
			.getDimension(R.dimen.dm_HomeActivity_bottom_h);
	private int maxHeight = SizeTool.getScreenHeight()
			- (int) App.get().getResources()
					.getDimension(R.dimen.dm_HomeActivity_top_h);

	private int width = SizeTool.getScreenWidth();
	private int height = minHeight;

	/**
	 * Screen-based rectangle covering the bottom height pixels of the screen.
	 */
	private Rect myRect = new Rect(0, SizeTool.getScreenHeight() - height,
			SizeTool.getScreenWidth(), SizeTool.getScreenHeight());

	private Circle circle;
	private Collection collection;
	private Next next;
	private Font font;

	public My() {
		Bitmap tBitmap = BitmapFactory.decodeResource(App.get().getResources(),
				R.drawable.ic_launcher);

		// The launcher image is scaled to an x40 square before being made round, so the circle's
		// size comes from that dimension.
		circle = new Circle(BitmapTool.toRoundBitmap(scaleBitmap(tBitmap)),
				height);

		tBitmap.recycle();

		collection = new Collection(width, height);
		next = new Next(width, height);
		font = new Font(circle);
	}

	Bitmap scaleBitmap(Bitmap b) {
		return Bitmap.createScaledBitmap(b, (int) App.get().getResources()
				.getDimension(R.dimen.x40), (int) App.get().getResources()
				.getDimension(R.dimen.x40), true);
	}

	int downX, downY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x, y;
		x = (int) event.getX();
		// Shifts the view-local y into the same screen-based coordinates as myRect.
		y = (int) event.getY() + SizeTool.getScreenHeight() - height;

		if (myRect.contains(x, y)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;

				Log.e("onTouchEvent", "按下: " + downY);
				break;

			case MotionEvent.ACTION_MOVE:

				if (y - downY < 0) {// 上移
					if (height <= maxHeight) {
						FloatBottomView.instance.moveUpMyHeight(Math.abs(y
								- downY));
					}
				} else {// 下移
					if (height >= minHeight) {
						FloatBottomView.instance
								.moveDownMyHeight((y - downY));
					}
				}

				// downY is reset after every move so each move passes only the change since the
				// previous event.
				downY = y;

				break;

			case MotionEvent.ACTION_UP:
				// Release snaps on half the screen height: with a 1920 px screen, a 700 px bar
				// collapses to minHeight and the circle slides back.
				if (height < SizeTool.getScreenHeight() / 2) {
					FloatBottomView.instance.moveToFixHeight(minHeight, height);
					circle.moveDownFix();
				} else {
					FloatBottomView.instance.moveToFixHeight(maxHeight, height);
					circle.moveUpFix();

				}
				break;
			}

			return true;
		}

		return false;
	}

	@Override
	public void drawMysSelf(Canvas canvas) {
		circle.drawMysSelf(canvas);
		font.drawMysSelf(canvas);
		collection.drawMysSelf(canvas);
		next.drawMysSelf(canvas);
	}

	public Circle getCircle() {
		return circle;
	}

	public Font getFont() {
		return font;
	}

	public Collection getCollection() {
		return collection;
	}

	public Next getNext() {
		return next;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		// Only the rect's top follows the new height; its left, right and bottom stay fixed.
		this.myRect = new Rect(myRect.left, SizeTool.getScreenHeight()
				- height, myRect.right, myRect.bottom);
		this.height = height;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMinHeight() {
		return minHeight;
	}
}
