/*
 * Script object offering webview, the shared PlusWebview singleton; each constructor call sets it
 * again on the shared prototype, and every native id goes to the superclass.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

public class Plus extends g {

	public static final g plusPrototype = new g(
			OBJECT_PROTOTYPE);

	Object owner;

	public Plus(Object owner) {
		super(plusPrototype);
		plusPrototype.addVar("webview", PlusWebview.getInstance());
		this.owner = owner;
	}

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		switch (id) {
		default:
			super.evalNative(id, args, start, numArgs);
		}
	}

	public String toString() {
		return "[object Plus]";
	}

}
