/*
 * Holds the margin, padding and spacing sizes for a Paragraph-based box, each derived from
 * DisplayConfig.scale, along with a default box size that resetSize computes from the screen and
 * canvas. The static final values are computed once, when the class is initialized, so
 * DisplayConfig.scale must already be set by then. Each instance zeroes its padding and turns on
 * wrapping in the constructor. It also carries a few per-instance flags that the getters and
 * setters read and write.
 */
package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;

public class LayoutMetrics extends Paragraph {

    /**
     * Applied to both sides: resetSize and minWidth subtract it twice, so at scale 2 the total is
     * 24.
     */
    public static final int sideMargin = DisplayConfig.scale * 6;

    public static final int topMargin = DisplayConfig.scale * 4;
    /**
     * resetSize takes topMargin + bottomMargin off the height: at scale 1 that is 4 + 7 = 11.
     */
    public static final int bottomMargin = DisplayConfig.scale * 7;
    /**
     * All four paddings are zero at any scale; ellipsizeLines copies them onto each instance.
     */
    public static final int leftPadding = 0 * DisplayConfig.scale;
    public static final int rightPadding = 0 * DisplayConfig.scale;
    public static final int topPadding = 0 * DisplayConfig.scale;
    public static final int bottomPadding = 0 * DisplayConfig.scale;
    public static final int spacing = 20 * DisplayConfig.scale;
    
    /**
     * The smallest size of a context menu box. With scale 2: minWidth = 0 - 24 = -24, and
     * minHeight = 0 - (8 - 14) = 6.
     */
    public static int minWidth = leftPadding + rightPadding - (sideMargin * 2);
    public static int minHeight = topPadding + bottomPadding - (topMargin - bottomMargin);

    /** Size a context menu box starts from (and narrows from), set by resetSize. */
    public static int defaultWidth;
    public static int defaultHeight;

    /**
     * Only resetSize reads these percentages, so a change takes effect on the next resetSize call.
     */
    public static int widthPercent = 80;
    public static int heightPercent = 80;
    public int gap = 80;
    public boolean visible3 = false;
    public boolean enabled4 = true;
    private boolean focusable = true;
    private boolean active = true;

    /**
     * Padding is set before wrapping is turned on, so any line wrap already sees zero padding.
     */
    public LayoutMetrics(int parentWidth, int parentHeight) {
        super(parentWidth, parentHeight);
        this.ellipsizeLines();
        this.setWrap(true);
    }
    
    public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Reads the same focusable flag that setShowLoading writes; it starts as true.
	 */
	public boolean showLoading() {
		return this.focusable;
	}

	public void setShowLoading(boolean focusable) {
        this.focusable = focusable;
    }

	/**
	 * Both hooks are empty, so state changes and updates do nothing at this level.
	 */
	@Override
	public void onStateChanged(byte state) { }
	
	@Override
	public void onUpdate(){}

    /**
     * Reads the current screen and canvas sizes, so call it after DisplayConfig is set. With a 480
     * screen at scale 1, defaultWidth = 384 - 12 = 372.
     */
    public static void resetSize() {
        defaultWidth = DisplayConfig.screenWidth * widthPercent / 100 - sideMargin * 2;
        // Uses the canvas height rather than the screen height: a canvas of 800 at scale 1 gives
        // 640 - 11 = 629.
        defaultHeight = DisplayConfig.getCanvasHeight() * heightPercent / 100 - (topMargin + bottomMargin);
    }
  
    /**
     * Copies the static padding constants onto this paragraph's four paddings.
     */
    private void ellipsizeLines() {
        this.setPaddingLeft(leftPadding);
        this.setPaddingRight(rightPadding);
        this.setPaddingTop(topPadding);
        this.setPaddingBottom(bottomPadding);
    }

}
