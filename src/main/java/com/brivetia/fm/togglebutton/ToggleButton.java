/*
 * Draws a rounded switch whose fill colour and knob position are both driven by one spring value,
 * 0 for off and 1 for on. Clicks, toggleOn and toggleOff all go through toggle. toggle stores the
 * state, sets the spring's target and notifies the listener at once. The spring then animates, and
 * each spring update calls invalidate, so onDraw paints every in-between frame.
 */
package com.brivetia.fm.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

/**
 * 开关：点击切换状态，toggleOn/toggleOff 设置状态；两者都会回调监听。圆点由弹簧带动滑向新的一侧。
 */
public class ToggleButton extends View {

	private static final int ON_COLOR = Color.parseColor("#47caa9");
	private static final int OFF_COLOR = Color.parseColor("#dadbda");

	private final Spring spring;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean toggleOn = false;
	private OnToggleChanged listener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		spring = SpringSystem.create().createSpring();
		// These values set how quickly the knob moves and how much it bounces before it settles.
		spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 7));
		spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				invalidate();
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(!toggleOn);
			}
		});
	}

	public void toggleOn() {
		toggle(true);
	}

	public void toggleOff() {
		toggle(false);
	}

	private void toggle(boolean on) {
		toggleOn = on;
		spring.setEndValue(on ? 1 : 0);
		// The listener is called even when the state does not change, for example toggleOn on a
		// switch that is already on.
		if (listener != null) {
			listener.onToggle(on);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float value = (float) spring.getCurrentValue();
		// The radius is half the height, so both ends are full semicircles.
		float h = getHeight(), w = getWidth(), r = h / 2;
		// Each colour channel is interpolated separately between the off and on colours by the
		// spring value.
		int red = (int) SpringUtil.mapValueFromRangeToRange(value, 0, 1, Color.red(OFF_COLOR), Color.red(ON_COLOR));
		int green = (int) SpringUtil.mapValueFromRangeToRange(value, 0, 1, Color.green(OFF_COLOR), Color.green(ON_COLOR));
		int blue = (int) SpringUtil.mapValueFromRangeToRange(value, 0, 1, Color.blue(OFF_COLOR), Color.blue(ON_COLOR));
		paint.setColor(Color.rgb(red, green, blue));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// The knob centre slides from r to w - r. With w=100 and h=40, r is 20, so x runs from 20
		// to 80; a value of 0.5 puts it at 50, with a knob radius of 16.
		float x = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, r, w - r);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, r, r * 0.8f, paint);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}
