package com.calvolia.css;

import java.util.ArrayList;

/**
 * <code>Element</code> is what a selector is matched against: a named node
 * with an id, a class, a parent and attributes.
 */
public interface Element {

	/** Element (tag) name. */
	public String getName();

	/** Value of the id attribute. */
	public String getId();

	/** Value of the class attribute. */
	public String getClassName();

	/** Enclosing element, or null at the root. */
	public Element getParent();

	/** Attributes, each a String[] with the name at index 1 and the value at index 2. */
	public ArrayList getAttributes();
}
