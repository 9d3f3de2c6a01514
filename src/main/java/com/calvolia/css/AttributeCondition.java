package com.calvolia.css;

/**
 * <code>AttributeCondition</code> is one bracket test of an attribute selector,
 * filled in by <code>CssParser.parseAttribute</code> and evaluated by
 * <code>CssAttributeSelector.matches</code>.
 */
class AttributeCondition {

	/** Attribute name. */
	String name;

	/** Value to compare with; for a presence test it repeats the name. */
	String value;

	/**
	 * Kind of test: 1 [name] (presence, the default), 2 [name=value],
	 * 3 [name~=value], 4 [name^=value], 5 [name$=value], 6 [name*=value],
	 * 7 [name|=value].
	 */
	int type = 1;
}
