/*
 * Dialog entry effect that shrinks the view from twice its size while it untilts from 25 degrees
 * and slides in from 80 pixels to the right, all over one duration, and fades it in over 1.5
 * durations.
 */
package com.brivetia.fm.niftydialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "rotation", 25, 0)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "translationX", 80, 0)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
								mDuration * 3 / 2));
	}
}
