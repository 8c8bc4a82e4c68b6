/*
 * Static helpers that animate a view and report the run to an AnimationCallback. fadeIn shows the
 * view at zero alpha and fades it to 1 through ViewCompat, turning the drawing cache on at start
 * and off at end unless the callback returns true. circularReveal builds a framework reveal
 * Animator, starts it, and forwards start, end and cancel to the callback.
 */
package com.talnemex.utils;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class AnimationUtils {
	/**
	 * Only fadeIn reads the results of onStart and onEnd. circularReveal ignores every return
	 * value, and fadeIn never calls onCancel.
	 */
	public static interface AnimationCallback {
		/**
		 * Called on animation start
		 * @param view animated view
		 * @return true if animator should not manage caching
		 */
		public boolean onStart(View view);
		/**
		 * Called on animation end
		 * @param view animated view
		 * @return true if animator should not manage caching
		 */
		public boolean onEnd(View view);
		/**
		 * Called on animation cancel
		 * @param view animated view
		 */
		public boolean onCancel(View view);
	}

	public static ViewPropertyAnimatorCompat fadeIn(final View view, int durationMs, final AnimationCallback callback) {
		// Visibility and alpha are reset first, so the fade always starts from fully transparent,
		// even on a hidden or half-faded view.
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0.f);
		ViewPropertyAnimatorListener animatorListener = null;
		if (callback != null) {
			animatorListener = new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationCancel(View view) {

				}

				@Override
				public void onAnimationEnd(View view) {
					if (!callback.onEnd(view)) {
						view.setDrawingCacheEnabled(false);
					}
				}

				@Override
				public void onAnimationStart(View view) {
					if (!callback.onStart(view)) {
						view.setDrawingCacheEnabled(true);
					}
				}
			};
		}

		// The animator is not started here; ViewPropertyAnimatorCompat runs it by itself, and the
		// caller may still chain calls on it or cancel it.
		ViewPropertyAnimatorCompat vpa = ViewCompat
				.animate(view)
				.alpha(1.f)
				.setDuration(durationMs)
				.setListener(animatorListener);
		return vpa;
	}

	public static Animator circularReveal(final View view, final AnimationCallback callback, int cx, int cy) {
		// The circle grows from radius 0 at (cx, cy) to the larger side; a 300 by 500 view ends at
		// radius 500.
		Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, Math.max(view.getWidth(), view.getHeight()));
		view.setVisibility(View.VISIBLE);
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator animation) {
				// callback must be non-null here, because unlike fadeIn this method calls it
				// without a check.
				callback.onStart(view);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				callback.onEnd(view);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				callback.onCancel(view);
			}
		});
		animator.start();
		return animator;
	}
}
