/*
 * A text node that, when given an owner element, clears the owner's value and writes its own text
 * to its handle.
 */
package com.calvolia.script;

import com.calvolia.util.DomUtils;

class CDataSection extends TextNode {

	public CDataSection() {
		super(textPrototype);
	}

	@Override
	public Node setOwner(XMLElement owner) {
		this.owner = owner;
		DomUtils.setValue(owner.handle, null);
		DomUtils.setText(handle, text);
		return this;
	}

	public String toString() {
		return "[object CDATASection]";
	}
}
