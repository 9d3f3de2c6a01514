package com.calvolia.css;

import com.calvolia.util.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * <code>CssAttributeSelector</code> extends <code>CssSelector</code> to support
 * attribute-based selection such as <code>input[type="text"]</code>.
 * Each instance holds one or more <code>AttributeCondition</code> instances
 * that must all match the element attributes (AND semantics).
 */
public class CssAttributeSelector extends CssSelector {

	/** List of {@link AttributeCondition} that must all match. */
	Vector conditions;

	/** Creates an attribute selector without conditions. */
	CssAttributeSelector(String text_, int kind_) {
		super(text_, kind_);
		conditions = new Vector(2);
	}

	/**
	 * Adds an attribute condition to this selector.
	 * All conditions must match for the selector to apply (AND logic).
	 */
	void addCondition(AttributeCondition cond) {
		conditions.addElement(cond);
	}

	/**
	 * Checks if this attribute selector matches the given element.
	 * Iterates all conditions; for each, looks for a matching attribute
	 * on the element and evaluates the condition type.
	 * Returns <code>this</code> if all conditions match, null otherwise.
	 * An attribute with an empty value fails every condition except
	 * the presence test.
	 */
	@Override
	CssSelector matches(Element elem) {
		ArrayList attrList = elem.getAttributes();
		Vector conds = this.conditions;
		// With no conditions the loop never runs and the selector matches any element, even one
		// whose attribute list is null.
		if (!conds.isEmpty() && attrList == null)
			return null;
		int i = 0;
		while (i < conds.size()) {
			AttributeCondition cond = (AttributeCondition)conds.elementAt(i);
			boolean matched = false;
			int j = 0;
			while (j < attrList.size()) {
				// Each attribute entry is a String array, read here with the name at index 1 and
				// the value at index 2.
				String[] attr = (String[])attrList.get(j);
				String attrValue = attr[2];
				if (!CssParser.isNotEmpty(attrValue) && cond.type != 1 && StringUtils.isEqual(cond.name, attr[1])) {
					return null;
				}
				// Names are compared with StringUtils.isEqual, and the first attribute with that
				// name decides the condition.
				if (StringUtils.isEqual(cond.name, attr[1])) {
					if (cond.type == 1) {
						//presence test
						matched = true;
						break;
					} else if (cond.type == 2 || cond.type == 7) {
						//= and |=
						if (!cond.value.equals(attrValue) && !(cond.type == 7 && attrValue.startsWith(cond.value + "-"))) {
							return null;
						}
						matched = true;
						break;
					} else if (cond.type == 4) {
						//^=
						if (attrValue.startsWith(cond.value)) {
							matched = true;
							break;
						} else {
							return null;
						}
					} else if (cond.type == 6 || cond.type == 3) {
						//*= and ~=
						if (cond.type == 6 ? attrValue.indexOf(cond.value) >= 0 : (" " + attrValue + " ").indexOf(" " + cond.value + " ") >= 0) {
							matched = true;
							break;
						} else {
							return null;
						}
					} else if (cond.type == 5) {
						//$=
						if (attrValue.endsWith(cond.value)) {
							matched = true;
							break;
						} else {
							return null;
						}
					}
					// An attribute with the right name but an unrecognised condition type rejects
					// the element.
					return null;
				}
				j++;
			}
			// Reaching here means no attribute carried the condition's name, so the element is
			// rejected.
			if (!matched)
				return null;
			i++;
		}
		return this;
	}
}
