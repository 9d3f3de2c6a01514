package com.calvolia.lcdui;

/**
 * A container that follows a finger itself: a touch that starts scrolling it, moves and ends.
 */
public interface Touchable {

	public void onScrollStart(int x, int y);

	public void onTouchMove(int x, int y);

	public void onTouchUp(int x, int y, int state);
}
