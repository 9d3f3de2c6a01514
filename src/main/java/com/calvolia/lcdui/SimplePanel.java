/*
 * A Paragraph that adds nothing beyond its size constructor.
 */
package com.calvolia.lcdui;

public class SimplePanel extends Paragraph {

	public SimplePanel(int width, int height) {
		super(width, height);
	}

}
