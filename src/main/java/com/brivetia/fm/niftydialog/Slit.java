/*
 * Dialog entry effect that holds the view nearly edge-on (90 to 88 degrees) before turning it
 * face-on, grows it from 0 with a pause at 0.9 scale, and fades it in over 1.5 durations.
 */
package com.brivetia.fm.niftydialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
		.playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90,88,88, 45,0)
				.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 0.4f,0.8f,1).setDuration(
						mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", 0,0.5f, 0.9f,0.9f, 1)
				.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 0,0.5f, 0.9f,0.9f, 1)
				.setDuration(mDuration));
	}
}
