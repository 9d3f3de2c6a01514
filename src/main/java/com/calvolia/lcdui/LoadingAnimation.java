package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;

/**
 * The start page's loading indicator: a horizontal strip of square frames (the theme's loading
 * image, Dimens.getLoadingImage), of which one is drawn at a time.
 */
public class LoadingAnimation {
	/** Width and height of one frame; the loading image is 24 x 24 at scale 1. */
	public static int frameSize = 24 * Math.max(1, DisplayConfig.scale);
	/** Frames in the strip; the theme's loading image holds one. */
	public static int frameCount = 1;
}
