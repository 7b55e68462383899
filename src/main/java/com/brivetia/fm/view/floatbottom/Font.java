/*
 * Two text lines drawn beside the circle, a larger dark title and a smaller grey subtitle. Their
 * positions are computed once from the circle and do not follow later circle moves.
 */
package com.brivetia.fm.view.floatbottom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivetia.fm.app.App;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fms.R;

public class Font extends BaseModel {
	public String line1 = "无歌曲";
	public String line2 = "无歌曲";

	public int x1, x2;
	public int y1;
	public int y2;
	public Paint p1;
	public Paint p2;

	public Font(Circle circle) {
		p1 = new Paint();
		p1.setAntiAlias(true);
		p1.setTextSize(SizeTool.sp2px(App.get(), 15));
		p1.setColor(Color.parseColor("#2f2f2f"));

		p2 = new Paint();
		p2.setAntiAlias(true);
		p2.setTextSize(SizeTool.sp2px(App.get(), 12));
		p2.setColor(Color.parseColor("#a6a6a6"));

		x1 = circle.left + circle.width_
				+ (int) App.get().getResources().getDimension(R.dimen.x5);
		x2 = x1;

		// The baseline is the circle top plus an x2 gap plus the measured width of one character.
		y1 = circle.top + (int) App.get().getResources().getDimension(R.dimen.x2)
				+ (int) p1.measureText("无");
		// The second baseline sits three quarters down the circle: top 20 and height 80 give 80.
		y2 = circle.top + circle.height_ - (circle.height_ / 4);
	}

	@Override
	public void drawMysSelf(Canvas canvas) {
		canvas.drawText(line1, x1, y1, p1);
		canvas.drawText(line2, x2, y2, p2);
	}
}
