/*
 * Serializable holder for one selectable entry's key, value, label and checked state.
 */
package com.calvolia.adapter.ui.model;

import java.io.Serializable;

public class Item implements Serializable{
	
	public String key;
	public String value;
	public String label;
	public boolean checked = false;
}
