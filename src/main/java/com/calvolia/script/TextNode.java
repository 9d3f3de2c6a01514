/*
 * Implements a text node with data, length and textContent for scripts. Reads return text. The two
 * write IDs store the new string first, then push it to the owner's DOM handle with
 * DomUtils.setText. setParentText sets parent and text together.
 */
package com.calvolia.script;

import com.calvolia.util.DomUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

class TextNode extends Node {

	public TextNode() {
		super(textPrototype);
	}

	protected TextNode(g prototype) {
		super(prototype);
	}

	String text = null;

	public TextNode setParentText(Node node, String str) {
		this.parent = node;
		this.text = str;
		return this;
	}

	// native property ids
	private static final int ID_DATA = 91001;
	private static final int ID_WRITE = 91002;
	private static final int ID_LENGTH = 91003;

	private static final int ID_TEXTCONTENT = 92001;
	private static final int ID_TEXTCONTENT_WRITE = 92002;

	public void evalNative(int methodID, b_2 arg, int start, int param_num) {
		switch (methodID) {
		case ID_DATA:
			arg.a(start, this.text);
			break;
		case ID_LENGTH:
			// text must already be set, for example by setParentText, or length cannot be
			// computed.
			arg.a(start, text.length());
			break;
		case ID_WRITE:
			text = arg.f(start);
			// Requires an owner set through setOwner. The local text is updated before the DOM
			// call.
			DomUtils.setText(owner.handle, text);
			break;
		case ID_TEXTCONTENT:
			arg.a(start, this.text);
			break;
		case ID_TEXTCONTENT_WRITE:
			text = arg.f(start);
			DomUtils.setText(owner.handle, text);
			break;
		default:
			super.evalNative(methodID, arg, start, param_num);
			break;
		}
	}

	public static final g textPrototype;

	static {
		textPrototype = new g(nodePrototype).addNative("data",
				ID_DATA, -1).addNative("length", ID_LENGTH, -1);
	}

	public String toString() {
		return "[object Text]";
	}

}
