package com.calvolia.adapter.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.lcdui.DazzleManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.net2.Callback;

/**
 * Runs DazzleManager's page transitions on Android: PageSwitcher moves from the old page's view
 * to the new one's and, when the move ends, calls DazzleManager.stopDazzle, which makes the new
 * page the current frame.
 */
public class DazzleAdapter {

	/** Size of the canvas the pages fill. */
	private final int width;
	private final int height;

	private DazzleAdapter(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static DazzleAdapter create(int width, int height) {
		return new DazzleAdapter(width, height);
	}

	/**
	 * Starts the transition on the UI thread. type is 2 going forward and 3 going back; forward
	 * uses the new page's enter effect, back the leaving page's exit effect. Effects: "glide"
	 * (or "glide:left", sliding the other way) slides, "zoom" zooms, "fade" or "flip" fades, and
	 * anything else ("none") switches at once.
	 */
	public void start(final Screen oldPage, final Screen newPage, final int type, String target,
			final String effect, final String direction) {
		MscLogger.log("qiehuan", "dazzle " + type + " " + target + " " + effect + "/" + direction
				+ " on " + width + "x" + height);
		PlatformUtil2.runOnUiThread(new Callback() {
			@Override
			public Object call(Object o) {
				run(oldPage, newPage, type, type == 3 ? direction : effect);
				return null;
			}
		}, null);
	}

	private void run(Screen oldPage, Screen newPage, int type, String style) {
		// The page is laid out as it now stands, so its view and native views exist (a page
		// coming back keeps its scroll places).
		if (newPage != null && DHLayoutManager.getInstance() != null) {
			DHLayoutManager.getInstance().layoutComponent(newPage);
		}
		PageSwitcher switcher = PageSwitcher.getInstance();
		if (newPage == null || newPage.getLayout() == null) {
			// Nothing to show: the switch still completes.
			DazzleManager.getInstance().stopDazzle();
			return;
		}
		boolean moves = style != null && (style.startsWith("glide") || "zoom".equals(style) || "fade".equals(style) || "flip".equals(style));
		if (oldPage == null || oldPage.getLayout() == null || oldPage.equals(newPage) || !moves) {
			// No page to move from, or no effect ("none"): the new one is shown alone at once.
			View view = (View) newPage.getLayout();
			switcher.removeAllViews();
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			switcher.addView(view);
			switcher.scrollTo(0, 0);
			switcher.invalidate();
			DazzleManager.getInstance().stopDazzle();
			return;
		}
		if (style != null && style.startsWith("glide")) {
			switcher.slidePages(oldPage, newPage, type, style);
		} else if ("zoom".equals(style)) {
			switcher.zoomPages(oldPage, newPage, type, style);
		} else {
			switcher.flipPages(oldPage, newPage, type, style);
		}
	}
}
