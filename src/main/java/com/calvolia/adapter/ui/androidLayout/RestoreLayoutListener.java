/*
 * When an animation ends, puts a view's saved layout params back, makes a scroll view's scroll
 * bars overlay and hidden with fading off, moves focus to it from touch, and then reloads the
 * paragraph source. The view changes must run on the UI thread, so off that thread they are posted
 * through LayoutRestoreCallback.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ScrollView;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.Paragraph;

/**
 * Animation listener that restores layout params after animation ends.
 */
class RestoreLayoutListener implements Animation.AnimationListener {
	private final DHLayoutManager layoutManager;
	private final Paragraph paragraph;
	private final View view;
	private final ViewGroup.LayoutParams params;
	private final ScrollView scrollView;
	
	RestoreLayoutListener(DHLayoutManager manager, Paragraph p, View v, 
			ViewGroup.LayoutParams lp, ScrollView sv) {
		layoutManager = manager;
		paragraph = p;
		view = v;
		params = lp;
		scrollView = sv;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (PlatformUtil2.isMainThread()) {
			applyLayoutParams();
		} else {
			PlatformUtil2.runOnUiThread(new LayoutRestoreCallback(this), null);
		}
		// reloadSource is not posted, so when called off the UI thread it can run before
		// applyLayoutParams does.
		paragraph.reloadSource();
	}
	
	/**
	 * Either target may be null and is then skipped.
	 */
	final void applyLayoutParams() {
		if (view != null) {
			view.setLayoutParams(params);
		}
		if (scrollView != null) {
			scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setScrollbarFadingEnabled(false);
			scrollView.requestFocusFromTouch();
		}
	}
}
