package com.calvolia.lcdui;

/**
 * Receives clicks of components: source is the clicked component, x and y the point in its
 * coordinates, type the kind of click (0 a tap, a key code or soft-key code otherwise).
 */
public interface ClickListener {
	void componentClick(Component source, int x, int y, int type);
}
