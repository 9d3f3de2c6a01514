/*
 * Layout metrics that can also point at one other component.
 */
package com.calvolia.lcdui;

public class ItemHolder extends LayoutMetrics {

	public Component target2 = null;

	public ItemHolder(int w, int h) {
		super(w, h);
	}

}
