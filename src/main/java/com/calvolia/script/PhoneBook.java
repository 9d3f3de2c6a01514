/*
 * Script phone book whose onclick handler can be set and read, and which fireItem calls with item
 * data and its origin type. Each construction replaces the static instance.
 */
package com.calvolia.script;

import com.calvolia.adapter.dhs.DHS_DataSet;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class PhoneBook extends g {
	private final static int ID_DATASET = 560001;
	private final static int ID_ONCLICK = 560003;
	private final static int ID_SET_ONCLICK = 560004;
	private final static int ID_ITEM = 560005;

	protected static PhoneBook instance;
	public static final g phoneBookPrototype = new g(
			OBJECT_PROTOTYPE).addNative("dataset", ID_DATASET, -1).addNative(
			"item", ID_ITEM, -1).addNative("onclick", ID_ONCLICK, -1);

	protected Object handle;
	public f clickHandler = null;

	public PhoneBook() {
		super(DHS_DataSet._PROTOTYPE);
		// The handle is fetched once here and passed to every fireItem call.
		handle = ScriptBridge.processor.processSrc((byte) 42, null, null, this,
				null);
		instance = this;
	}

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		switch (id) {
		case ID_ONCLICK:
			args.a(start, clickHandler);
			break;
		case ID_SET_ONCLICK:
			clickHandler = (f) args.e(start);
			break;
		default:
			// Unknown ids are dropped here rather than passed to the superclass.
			break;
		}
	}

	public void fireItem(Object data, String originType) {
		if (clickHandler != null) {
			final b_2 args = new b_2();
			// The handler gets handle at 0 and 1, itself at 2, data at 3 and originType at 4.
			args.a(0, handle);
			args.a(1, handle);
			args.a(2, clickHandler);
			args.a(3, data);
			args.a(4, originType);
			clickHandler.a(args, 1, 2);
		}
	}

	public String toString() {
		return "[object PhoneBook]";
	}

}
