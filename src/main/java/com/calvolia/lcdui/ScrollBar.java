package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;

/**
 * Scroll bar of a Container: a thin thumb along the right (vertical) or bottom (horizontal) inner
 * edge whose length is the visible share of the content and whose place follows the offset.
 */
public class ScrollBar {

	public final Container owner;
	public final boolean vertical;
	/** Scroll offset (its size is used, so either sign works) and content length. */
	public int position, total;
	public boolean shown = true;

	public ScrollBar(Container owner, boolean vertical) {
		this.owner = owner;
		this.vertical = vertical;
	}

	/** Milliseconds the bar stays after the last scroll; 0 keeps it. */
	private int fadeDelay;
	private long lastScroll;

	public void setFadeDelay(int ms) {
		fadeDelay = ms;
		lastScroll = System.currentTimeMillis();
	}

	public void update(int position, int total) {
		this.position = position;
		this.total = total;
		lastScroll = System.currentTimeMillis();
		TouchGuard.invalidate(owner);
	}

	public void onScroll(int position) {
		update(position, total);
	}

	public void paint(Object g) {
		int view = vertical ? owner.getInnerHeight() : owner.getInnerWidth();
		if (!shown || view <= 0 || total <= view
				|| (fadeDelay > 0 && System.currentTimeMillis() - lastScroll > fadeDelay)) {
			return;
		}
		int t = 2 * DisplayConfig.scale;
		int len = Math.max(t, view * view / total);
		int at = Math.min(view - len, Math.abs(position) * view / total);
		int x = owner.getAbsoluteX(), y = owner.getAbsoluteY();
		GraphicsHelper.setColor(g, ColorPalette.LINE_COLOR, owner.cache);
		if (vertical) {
			GraphicsHelper.fillRect(g, x + owner.width - t, y + at, t, len, owner.cache);
		} else {
			GraphicsHelper.fillRect(g, x + at, y + owner.height - t, len, t, owner.cache);
		}
	}
}
