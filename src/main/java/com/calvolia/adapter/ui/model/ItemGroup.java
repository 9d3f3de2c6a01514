/*
 * Titled list of Item entries with an int index that starts at zero.
 */
package com.calvolia.adapter.ui.model;

import java.util.List;

public class ItemGroup {
	
	public String title;
	public List<Item> items;
	public int index = 0;
}
