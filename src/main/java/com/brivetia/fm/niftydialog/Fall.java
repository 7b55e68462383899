/*
 * Dialog entry effect that plays three animations together on the shared animator set: a shrink
 * from twice the size to normal, and a fade-in lasting 1.5 durations.
 */
package com.brivetia.fm.niftydialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
								mDuration * 3 / 2));
	}
}
