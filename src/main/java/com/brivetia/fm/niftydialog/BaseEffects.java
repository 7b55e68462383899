/*
 * Base for dialog entry animations. A subclass fills this instance's own AnimatorSet in
 * setupAnimation and can read mDuration, which defaults to 700 ms. start then plays the set.
 */
package com.brivetia.fm.niftydialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * 对话框出现时的动画。每个实例有自己的 AnimatorSet，子类在 setupAnimation 中向其中加入动画。
 */
public abstract class BaseEffects {

	protected long mDuration = 700;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	/** 以 view 的中心为轴心播放动画 */
	public void start(View view) {
		// The pivot uses the measured size, so the view must already be measured; an unmeasured
		// view has size 0 and pivots at its top-left corner.
		ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
		ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
