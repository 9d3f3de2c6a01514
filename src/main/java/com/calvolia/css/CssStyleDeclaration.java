package com.calvolia.css;

/**
 * <code>CssStyleDeclaration</code> is a read view of a set of CSS
 * property/value pairs, as parsed from a rule or an inline style.
 */
public interface CssStyleDeclaration {

	/** Retrieves the property value specified by name, or null. */
	public String getValue(String name_);

	/** Retrieves the space separated parts of the property value. */
	public String[] getValues(String name_);

	/** Retrieves the property value, or defaultVal when it is missing or empty. */
	public String getValueOrDefault(String key, String defaultVal);
}
