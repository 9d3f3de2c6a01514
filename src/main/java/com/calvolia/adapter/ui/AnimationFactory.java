package com.calvolia.adapter.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the view animations of the page layer: a view growing into place (dialogs, animated
 * paragraphs), pages zooming in and out, and fades.
 */
public class AnimationFactory {

	/** Length of a dialog's grow animation and of the page zooms, in milliseconds. */
	private static final int DURATION = 600;

	/**
	 * Grows a view from nothing to toX by toY of its size around the pixel pivotX, pivotY.
	 */
	public static Animation createScaleAnimation(float toX, float toY, float pivotX, float pivotY) {
		return createScaleAnimation(toX, toY, pivotX, pivotY, DURATION);
	}

	/**
	 * As above, over durationMs milliseconds (0 shows the end state at once).
	 */
	public static Animation createScaleAnimation(float toX, float toY, float pivotX, float pivotY,
			int durationMs) {
		Animation anim = new ScaleAnimation(0f, toX, 0f, toY, Animation.ABSOLUTE, pivotX,
				Animation.ABSOLUTE, pivotY);
		anim.setDuration(durationMs);
		return anim;
	}

	/**
	 * A page growing from nothing to toX by toY of its size; the pivot is a fraction of the page
	 * (0.5 is its centre).
	 */
	public static Animation createZoomIn(float toX, float toY, float pivotX, float pivotY) {
		Animation anim = new ScaleAnimation(0f, toX, 0f, toY, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		anim.setDuration(DURATION);
		return anim;
	}

	/**
	 * A page shrinking from its full size to toX by toY; the pivot is a fraction of the page.
	 */
	public static Animation createZoomOut(float toX, float toY, float pivotX, float pivotY) {
		Animation anim = new ScaleAnimation(1f, toX, 1f, toY, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		anim.setDuration(DURATION);
		return anim;
	}

	public static Animation createAlpha(float from, float to, int durationMs) {
		Animation anim = new AlphaAnimation(from, to);
		anim.setDuration(durationMs);
		return anim;
	}

	public static void startAnimation(View view, Animation anim) {
		view.startAnimation(anim);
	}
}
