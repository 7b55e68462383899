/*
 * Plays a shared-element screen change inside the new activity. startTransition reads ids and
 * screen rectangles from the intent extras and pairs each id with a view found in the activity. On
 * the first pre-draw it animates those views from the old rectangles to their own places while the
 * window background fades in. finishAfterTransition runs the same animation backwards and then
 * finishes without a system animation. Pairs, background and listener are static, so one
 * transition is tracked at a time, and startTransition must run before finishAfterTransition.
 */
package com.lantador.activityoptions.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lantador.activityoptions.ActivityOptionsCompatICS;
import com.lantador.activityoptions.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享元素切换：打开时，新界面中对应 id 的视图从上一个界面记录的位置移动、缩放到自己的位置，窗口背景淡入；
 * 关闭时反向移动后结束界面。没有共享元素时直接打开、直接结束。
 */
public class TransitionCompat {

	public interface ViewAnimationListener {
		void onViewAnimationStart(View view, Animator animator);

		void onViewAnimationUpdate(View view, ValueAnimator valueAnimator, float progress);

		void onViewAnimationEnd(View view, Animator animator);
	}

	private static final long DURATION = 300;
	private static ViewAnimationListener listener;
	/**
	 * views and bounds are parallel lists: index i of each belongs to the same shared element.
	 */
	private static final List<View> views = new ArrayList<View>();
	private static final List<Rect> bounds = new ArrayList<Rect>();
	private static Drawable background;

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public static void addViewAnimListener(ViewAnimationListener l) {
		listener = l;
	}

	/**
	 * @param layoutResId 界面的布局；共享元素的目标视图是 activity 中已经按它建好的、id 对应的视图
	 */
	public static void startTransition(Activity activity, int layoutResId) {
		// Clearing first drops any previous screen's pairs, so an activity opened without the
		// extras later finishes directly.
		views.clear();
		bounds.clear();
		Bundle extras = activity.getIntent().getExtras();
		int[] ids = extras == null ? null : extras.getIntArray(ActivityOptionsCompatICS.KEY_IDS);
		List<Rect> from = extras == null ? null : extras.<Rect>getParcelableArrayList(ActivityOptionsCompatICS.KEY_BOUNDS);
		// Without both arrays there are no pairs, and the background and animation are skipped.
		if (ids == null || from == null) {
			return;
		}
		// Rectangles are read by the id's index, so from needs at least ids.length entries. An id
		// not found in the activity is dropped together with its rectangle, which keeps both lists
		// aligned.
		for (int i = 0; i < ids.length; i++) {
			View target = activity.findViewById(ids[i]);
			if (target != null) {
				views.add(target);
				bounds.add(from.get(i));
			}
		}
		// mutate gives this window its own drawable state, so alpha 0 does not affect other users
		// of the same resource; the animation raises it from there.
		background = activity.getResources().getDrawable(R.drawable.background).mutate();
		background.setAlpha(0);
		activity.getWindow().setBackgroundDrawable(background);
		final View decor = activity.getWindow().getDecorView();
		// Waiting for pre-draw means the views are laid out and their sizes and screen positions
		// are known. The listener removes itself so the animation starts once, and returns true so
		// the frame still draws.
		decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				decor.getViewTreeObserver().removeOnPreDrawListener(this);
				run(false, null);
				return true;
			}
		});
	}

	public static void finishAfterTransition(Activity activity) {
		// With no shared elements, including when startTransition found none, the activity simply
		// finishes.
		if (views.isEmpty()) {
			activity.finish();
			return;
		}
		run(true, activity);
	}

	/** back 为 false 时从记录的位置移回原位，为 true 时移回记录的位置后结束 activity */
	private static void run(final boolean back, final Activity activity) {
		// The animation works on a copy, so later changes to the static list do not touch this
		// run.
		final List<View> vs = new ArrayList<View>(views);
		final float[][] moves = new float[vs.size()][];
		for (int i = 0; i < vs.size(); i++) {
			View v = vs.get(i);
			Rect r = bounds.get(i);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// moves[i] holds the x offset, y offset, x scale and y scale that place view i over
			// its recorded rectangle. The current translation is added back because
			// getLocationOnScreen already includes it. Example: rectangle left 100 and view at x
			// 400 give an x offset of -300; a 200-wide rectangle over a 400-wide view gives scale
			// 0.5. A zero size keeps scale 1 instead of dividing by zero.
			float sx = v.getWidth() == 0 ? 1 : r.width() / (float) v.getWidth();
			float sy = v.getHeight() == 0 ? 1 : r.height() / (float) v.getHeight();
			moves[i] = new float[]{r.left - location[0] + v.getTranslationX(), r.top - location[1] + v.getTranslationY(), sx, sy};
			// With the pivot at the top-left corner, scaling keeps the view's left and top edges
			// on the translated position, so it lines up with the rectangle.
			v.setPivotX(0);
			v.setPivotY(0);
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float progress = a.getAnimatedFraction();
				// away is 1 at the recorded rectangle and 0 at the view's own place: it goes from
				// 1 to 0 on open and from 0 to 1 on back. Example: halfway, an x offset of -300
				// gives translation -150 and scale 0.5 gives 0.75.
				float away = back ? progress : 1 - progress;
				for (int i = 0; i < vs.size(); i++) {
					View v = vs.get(i);
					v.setTranslationX(moves[i][0] * away);
					v.setTranslationY(moves[i][1] * away);
					v.setScaleX(1 + (moves[i][2] - 1) * away);
					v.setScaleY(1 + (moves[i][3] - 1) * away);
					if (listener != null) {
						listener.onViewAnimationUpdate(v, a, progress);
					}
				}
				if (background != null) {
					// Alpha runs opposite to away, 0 over the recorded rectangles and 255 at rest,
					// so the background fades in on open and out on back.
					background.setAlpha((int) (255 * (1 - away)));
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator a) {
				for (View v : vs) {
					if (listener != null) {
						listener.onViewAnimationStart(v, a);
					}
				}
			}

			@Override
			public void onAnimationEnd(Animator a) {
				for (View v : vs) {
					if (listener != null) {
						listener.onViewAnimationEnd(v, a);
					}
				}
				// Only the back run passes an activity. It clears the pairs and finishes, and
				// overridePendingTransition(0, 0) stops a system exit animation after the shared
				// elements have already moved.
				if (activity != null) {
					views.clear();
					bounds.clear();
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			}
		});
		animator.start();
	}
}
