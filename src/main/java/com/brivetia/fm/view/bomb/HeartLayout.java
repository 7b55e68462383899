/*
 * Floats a tinted heart up from the bottom centre of this layout. Each addHeart call adds one
 * ImageView and animates it over 1500 ms: it rises by the layout's full height, drifts sideways
 * and fades out. The view is then removed, so every heart is a short-lived child.
 */
package com.brivetia.fm.view.bomb;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivetia.fm.tools.Radom;
import com.brivetia.fms.R;

/**
 * addHeart 在底部中间加一颗指定颜色的心，心向上飘、左右偏移并渐隐，结束后移除。
 */
public class HeartLayout extends RelativeLayout {

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeart(int color) {
		final ImageView heart = new ImageView(getContext());
		heart.setImageResource(R.drawable.heart);
		// SRC_IN keeps the drawable's shape but paints its pixels in the given color, so one
		// drawable serves every color.
		heart.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		addView(heart, params);
		// getHeight and getWidth are read at call time, so before the layout is measured both are
		// 0 and the heart neither rises nor drifts. Example: at width 900 the sideways offset
		// comes from Radom.randomNumber(-300, 300).
		heart.animate()
				.translationY(-getHeight())
				.translationX(Radom.randomNumber(-getWidth() / 3, getWidth() / 3))
				.alpha(0)
				.setDuration(1500)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// Removing the view in the end action stops finished hearts from piling up
						// as children.
						removeView(heart);
					}
				});
	}
}
