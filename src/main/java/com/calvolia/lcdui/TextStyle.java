package com.calvolia.lcdui;

/**
 * Text style a field passes on to the rows it builds (the wheel columns of a date picker and
 * their items): a line height of 0 leaves the rows at their image height.
 */
public class TextStyle {

	public int lineHeight;

	public int getLineHeight() {
		return lineHeight;
	}
}
