/*
 * Implements every TransitionCompat.ViewAnimationListener callback as a no-op, so a listener can
 * extend it and override only the start, update or end callback it needs.
 */
package com.lantador.activityoptions.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.lantador.activityoptions.transition.TransitionCompat;

/**
 * 空实现，子类只覆盖需要的回调。
 */
public class ViewAnimationListenerAdapter implements TransitionCompat.ViewAnimationListener {

	@Override
	public void onViewAnimationStart(View view, Animator animator) {
	}

	@Override
	public void onViewAnimationUpdate(View view, ValueAnimator valueAnimator, float progress) {
	}

	@Override
	public void onViewAnimationEnd(View view, Animator animator) {
	}
}
