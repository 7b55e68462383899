/*
 * Custom view hosting the draggable bottom bar. init publishes this view through the static
 * instance, then builds My and registers it and its four parts for drawing. My reaches back
 * through instance to resize the view as it is dragged. The resize methods keep the layout height,
 * My's height and the circle's position in step, and moveToFixHeight animates a snap to a final
 * height.
 */
package com.brivetia.fm.view.floatbottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class FloatBottomView extends View implements FloatBottom {
	/**
	 * Set by each constructor, so it refers to the most recently created view.
	 */
	public static FloatBottomView instance = null;

	My myView;
	List<BaseModel> models;

	public FloatBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public FloatBottomView(Context context) {
		super(context);

		init();
	}

	private void init() {
		instance = this;
		myView = new My();
		models = new ArrayList<>();
		models.add(myView);
		models.add(myView.getCircle());
		models.add(myView.getFont());
		models.add(myView.getCollection());
		models.add(myView.getNext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (BaseModel m : models) {
			m.drawMysSelf(canvas);
		}
	}

	public void update() {
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// myView is the first model and implements ITouchAble, so every touch goes to My and the
		// loop returns its result.
		for (BaseModel m : models) {
			if (m instanceof ITouchAble) {
				return ((ITouchAble) m).onTouchEvent(event);
			}
		}
		return false;
	}

	public void moveUpMyHeight(int move) {
		int h = myView.getHeight()+ move;
		Log.e("--------Height-----------", h+"");
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = h;
		// My's height is updated before moveBig because the circle recenters its top on that
		// height.
		myView.setHeight(h);
		myView.getCircle().moveBig(move);
		setLayoutParams(params);
	}

	public void moveDownMyHeight(int move) {
		int h = myView.getHeight() - move;
		Log.e("--------Height-----------", h+"");
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = h;
		setLayoutParams(params);
		myView.setHeight(h);
		myView.getCircle().moveSmall(move);
	}

	/**
	 * Animates the view to the given fixed height and applies it when done.
	 * 
	 * @param fixHeight
	 * @param currHeight
	 */
	public void moveToFixHeight(final int fixHeight, int currHeight) {
		// The translation runs from 0 to currHeight - fixHeight on y: collapsing from 600 to 150
		// slides the view down 450 px over 200 ms.
		final ViewGroup.LayoutParams params = this.getLayoutParams();
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f,
				currHeight - fixHeight);
		// 设置动画时间
		animation.setFillAfter(true);
		animation.setDuration(200);
		// 设置插值器
		animation.setInterpolator(new LinearInterpolator());
		this.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				FloatBottomView.this.clearAnimation();
				FloatBottomView.this.setX(0);
				params.height = fixHeight;
				FloatBottomView.this.setLayoutParams(params);
				myView.setHeight(fixHeight);
			}
		});
	}

	@Override
	public void setCircle(Bitmap b) {

	}

	@Override
	public void setCircle(String imageUrl) {

	}

	@Override
	public void startRotationCircle() {

	}

	@Override
	public void stopRotationCircle() {

	}

	public My getMyView() {
		return myView;
	}

}
