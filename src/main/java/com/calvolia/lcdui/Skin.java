package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;

/**
 * Skin of push buttons and of the title labels drawn above icon tiles (TextElement): nine-patch
 * sets per state, drawn plainly like the Dimens pictures, and the padding kept inside them.
 */
public class Skin {

	/** Space between a button's edge and its text; also the corner size of its images. */
	public static int buttonPadding = 8 * DisplayConfig.scale;
	/** Corner size of the title label images. */
	public static int titlePadding = 6 * DisplayConfig.scale;

	public static Object[] getButtonImages() { return Dimens.frame("button", 0x3B7DDD, 0x2F64B0); }
	public static Object[] getButtonActiveImages() { return Dimens.frame("buttonActive", 0x2A5FAF, 0x1E4A8C); }
	public static Object[] getButtonHoverImages() { return Dimens.frame("buttonHover", 0x5A95E5, 0x2F64B0); }
	public static Object[] getButtonDisabledImages() { return Dimens.frame("buttonDisabled", 0xB0B0B0, 0x999999); }
	/** A whole button picture: its height is a button's height. */
	public static CachedImage getButtonBackground() { return Dimens.image("buttonBackground", 64, 40, Dimens.FILL, 0x3B7DDD); }

	public static Object[] getTitleImages() { return Dimens.frame("title", 0x666666, 0x555555); }
	public static Object[] getTitleHoverImages() { return Dimens.frame("titleHover", 0x888888, 0x666666); }
	public static Object[] getTitleActiveImages() { return Dimens.frame("titleActive", 0x2A5FAF, 0x1E4A8C); }
	public static CachedImage getTitleBackground() { return Dimens.image("titleBackground", 48, 24, Dimens.FILL, 0x666666); }
	public static CachedImage getTitleHoverBackground() { return Dimens.image("titleHoverBackground", 48, 24, Dimens.FILL, 0x888888); }
	public static CachedImage getTitleActiveBackground() { return Dimens.image("titleActiveBackground", 48, 24, Dimens.FILL, 0x2A5FAF); }
}
