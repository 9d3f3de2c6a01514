/*
 * Holds an attribute's prefix, name and value, set together by setValues. Scripts can read name
 * and value, and id 93004 replaces only this object's stored value. Any other id falls through to
 * Node.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

class XMLAttribute extends Node {

	public static final g PROTOTYPE = new g(nodePrototype)
			.addNative("name", 93001, -1)
			.addNative("value", 93003, -1);
	protected String name, value, prefix;

	public XMLAttribute() {
		super(PROTOTYPE);
	}

	public XMLAttribute setValues(String px, String n, String v) {
		this.prefix = px;
		this.name = n;
		this.value = v;
		// Returns this so creation and filling can be written as one expression.
		return this;
	}

	public void evalNative(int id, b_2 retVal, int offset, int len) {
		switch (id) {
		case 93001:
			retVal.a(offset, name);
			break;

		case 93003:
			retVal.a(offset, value);
			break;

		case 93004:
			value = (String) retVal.f(offset);
			break;

		default:
			super.evalNative(id, retVal, offset, len);
			break;
		}
	}

	public String toString() {
		return "[object XMLAttribute]";
	}
}
