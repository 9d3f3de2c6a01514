package com.calvolia.lcdui;

/**
 * A popup anchor that is an area of the screen rather than a component: its bounds are
 * {left, top, right, bottom} in screen pixels.
 */
public interface RegionElement {

	public int[] getBounds();
}
