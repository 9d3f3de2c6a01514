/*
 * Holds the font sizes of seven tiers from huge to tiny in static fields that are shared by the
 * whole app. The update and reset methods recompute these fields, and the static getters read
 * them. Both methods add a fixed offset per tier to the text size of a fresh Paint and scale the
 * sum by PlatformInfo.fontDensity.
 */
package com.calvolia.adapter;

import android.graphics.Paint;

//用于定义字体的分档
public class FontSizes {
	// 超大
	static public float hugeFontSize = 36;
	// 大
	static public float largeFontSize = 28;
	// 大号
	static public float bigFontSize = 22;
	// 中号
	static public float mediumFontSize = 18;
	// 正常
	static public float normalFontSize = 16;
	// 小
	static public float smallFontSize = 14;
	/**
	 * This is the smallest tier.
	 */
	static public float tinyFontSize = 12;
	
	/**
	 * These are per-instance fields, and the shown static methods do not read them.
	 */
	public float currentFontSize = normalFontSize;
	public boolean enabled = false;
	public boolean visible = false;
	public int state = 0;
	public boolean dirty = false;

	public static void updateFontSizes(float width, float height) {
		// Models whose name starts with "lepad" get fixed sizes, and the huge and large tiers keep
		// their previous values.
		if (PlatformInfo.androidModel.startsWith("lepad")) {
			bigFontSize = 22;
			mediumFontSize = 20;
			normalFontSize = 18;
			smallFontSize = 16;
			tinyFontSize = 14;
		} else {
			Paint paint = new Paint();
			
			// The offsets run 34, 18, 10, 6, 4, 2 and 0: if the base size were 12 and the density
			// 1.5, huge becomes (34 + 12) * 1.5 = 69 and tiny becomes 18.
			hugeFontSize = (34 + paint.getTextSize()) * PlatformInfo.fontDensity;
			largeFontSize = (18 + paint.getTextSize()) * PlatformInfo.fontDensity;
			bigFontSize = (10 + paint.getTextSize()) * PlatformInfo.fontDensity;
			mediumFontSize = (6 + paint.getTextSize()) * PlatformInfo.fontDensity;
			normalFontSize = (4 + paint.getTextSize()) * PlatformInfo.fontDensity;
			smallFontSize = (2 + paint.getTextSize()) * PlatformInfo.fontDensity;
			tinyFontSize = (0 + paint.getTextSize()) * PlatformInfo.fontDensity;
		}
	}
	
	public static void resetFontSizes() {
		Paint paint = new Paint();
		// This local factor of 1 leaves each product unchanged, so every tier becomes its default
		// number plus the Paint base size, times the density.
		float fontDensity = 1;
		hugeFontSize = (34 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
		largeFontSize = (28 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
		bigFontSize = (22 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
		mediumFontSize = (18 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
		normalFontSize = (16 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
		smallFontSize = (14 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
		tinyFontSize = (12 + paint.getTextSize()) * PlatformInfo.fontDensity
				* fontDensity;
	}
	
	public static float getHugeFontSize() {
		return hugeFontSize;
	}
	
	public static float getLargeFontSize() {
		return largeFontSize;
	}
	
	public static float getBigFontSize() {
		return bigFontSize;
	}
	
	public static float getMediumFontSize() {
		return mediumFontSize;
	}
	
	public static float getNormalFontSize() {
		return normalFontSize;
	}
	
	public static float getSmallFontSize() {
		return smallFontSize;
	}
	
	public static float getTinyFontSize() {
		return tinyFontSize;
	}
	
}
