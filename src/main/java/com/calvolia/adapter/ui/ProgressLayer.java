package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.Task;

/**
 * Loading band over the page, in the layout manager's overlay layout: an optional dimmed
 * background, an optional message and a horizontal bar that fills over the time given to
 * setGeometry. While shown it is ticked by GestureDispatcher, which advances the bar.
 */
public class ProgressLayer implements Task {

	public ProgressBar progressBar;
	/** Null when the layer was made without a message. */
	public TextView messageView;
	/** Null when the layer was made without a dimmed background. */
	public View backgroundView;
	/** True from setActive(true) until the layer is hidden. */
	public boolean showing = false;

	private final AbsoluteLayout parent;
	private long startTime;
	private int duration;

	/**
	 * The views are made hidden; setGeometry places and attaches them (on the UI thread).
	 *
	 * @param dimmed whether a half-transparent black band lies under the bar
	 * @param withText whether a message line is shown above the bar
	 * @param textSize message size in pixels
	 * @param maxLines lines the message may take
	 */
	public ProgressLayer(Context context, AbsoluteLayout parent, boolean dimmed, boolean withText,
			float textSize, int maxLines) {
		this.parent = parent;
		if (dimmed) {
			backgroundView = new View(context);
			backgroundView.setBackgroundColor(0x80000000);
			backgroundView.setVisibility(View.GONE);
		}
		if (withText) {
			messageView = new TextView(context);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			messageView.setMaxLines(maxLines);
			messageView.setGravity(Gravity.CENTER);
			messageView.setTextColor(dimmed ? Color.WHITE : Color.BLACK);
			messageView.setVisibility(View.GONE);
		}
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
	}

	public void setActive(boolean active) {
		showing = active;
	}

	public void setText(String text) {
		if (messageView != null)
			messageView.setText(text);
	}

	/**
	 * Places the layer at x, y with the given size (message in the upper half, bar in the lower
	 * one) and restarts the bar, which is full after durationMs milliseconds. UI thread only.
	 */
	public void setGeometry(int x, int y, int width, int height, int durationMs) {
		int barTop = messageView != null ? y + height / 2 : y;
		int barHeight = messageView != null ? height - height / 2 : height;
		place(backgroundView, width, height, x, y);
		place(messageView, width, height / 2, x, y);
		place(progressBar, width, barHeight, x, barTop);
		progressBar.setProgress(0);
		duration = durationMs;
		startTime = System.currentTimeMillis();
	}

	private void place(View view, int width, int height, int x, int y) {
		if (view == null)
			return;
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
		if (view.getParent() == parent) {
			view.setLayoutParams(params);
		} else {
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			parent.addView(view, params);
		}
	}

	/**
	 * One tick while shown: the bar follows the elapsed share of the duration. A hidden layer
	 * leaves the dispatcher.
	 */
	public void excute() {
		if (!showing) {
			GestureDispatcher.getInstance().unregister(this);
			return;
		}
		if (duration > 0) {
			long elapsed = System.currentTimeMillis() - startTime;
			// ProgressBar takes progress from any thread and redraws on its own.
			progressBar.setProgress((int) Math.min(100, elapsed * 100 / duration));
		}
	}

	/**
	 * Hides the layer; the views go on the UI thread.
	 */
	public void dismiss() {
		setActive(false);
		progressBar.post(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (messageView != null)
					messageView.setVisibility(View.GONE);
				if (backgroundView != null)
					backgroundView.setVisibility(View.GONE);
			}
		});
	}
}
