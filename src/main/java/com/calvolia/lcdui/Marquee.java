package com.calvolia.lcdui;

import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.Task;

/**
 * The marquee tag: a span whose content scrolls through its box, scrollAmount pixels per
 * GestureDispatcher tick (100 ms), in the direction "left" (the default), "right", "up" or "down".
 * Content that leaves one side comes back in from the other.
 */
public class Marquee extends Paragraph {

	private String direction = "left";
	private int scrollAmount = 6;

	/** Ticks on its own object, so that the long press check of excute() is left alone. */
	private final Task ticker = new Task() {
		public void excute() {
			step();
		}
	};

	public Marquee(int width, int height) {
		super(width, height);
		GestureDispatcher.getInstance().register(ticker);
	}

	public void setDirection(String direction) {
		this.direction = direction == null ? "left" : direction.toLowerCase();
	}

	public void setScrollAmount(int amount) {
		this.scrollAmount = amount;
	}

	/** Moves the content one step; vertical marquees scroll the content height, others its widest line. */
	void step() {
		if (!isVisible() || scrollAmount == 0) {
			return;
		}
		if ("up".equals(direction) || "down".equals(direction)) {
			setOffsetY(next(getOffsetY(), "up".equals(direction), flowLayout.getContentY(), getInnerHeight()));
		} else {
			setOffsetX(next(getOffsetX(), !"right".equals(direction), flowLayout.maxLineWidth, getInnerWidth()));
		}
		TouchGuard.repaint();
	}

	/**
	 * The offset after one step. Forward moves the content towards the start (offset grows); once
	 * it is out of the box it starts again from beyond the far edge.
	 */
	private int next(int offset, boolean forward, int content, int box) {
		if (forward) {
			offset += scrollAmount;
			return offset > content ? -box : offset;
		}
		offset -= scrollAmount;
		return offset < -box ? content : offset;
	}

	@Override
	public void dispose() {
		GestureDispatcher.getInstance().unregister(ticker);
		super.dispose();
	}
}
