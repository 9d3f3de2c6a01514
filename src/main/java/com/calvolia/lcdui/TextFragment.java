package com.calvolia.lcdui;

/**
 * One piece of a list item's caption after line wrapping: a text at (left, top) of the item, in
 * its font and colour.
 */
public class TextFragment {

	public String text;
	public Object font;
	public int color;
	public int left;
	public int top;

	public TextFragment(String text) {
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(Object font) {
		this.font = font;
	}
}
