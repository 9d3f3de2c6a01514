/*
 * Base node object for scripts. Its prototype adds textContent (92001), and each node holds a
 * handle, an optional parent and an owning XMLElement. evalNative passes every ID to the
 * superclass, so subclasses such as TextNode handle the node IDs themselves.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

class Node extends g {

	public Node() {
		// this is fundmental object!
		super(nodePrototype);
	}

	public Node(g prototype) {
		super(prototype);
	}

	protected Object handle;
	protected Node parent = null;
	protected XMLElement owner = null;
	
	public Node setOwner(XMLElement owner) {
		this.owner = owner;
		return this;
	}

	public void evalNative(int methodID, b_2 arg, int start, int param_num) {
		switch (methodID) {
		default:
			super.evalNative(methodID, arg, start, param_num);
			break;
		}
	}

	public static final g nodePrototype;

	static {
		nodePrototype = new g(OBJECT_PROTOTYPE)
				.addNative("textContent", 92001, -1);
	}

	public String toString() {
		return "[object Node]";
	}

}
