/*
 * Wraps a store handle for scripts. Case 180000 creates the handle through processSrc with byte
 * 41. setField sends the handle, key and JSON text through processCmd with byte 42, and get
 * returns StorageTools.queryCalendarEvents for a key. The static helpers take a LocalStore from
 * argument start + 2: two read its store through processSrc with byte 40, and one releases it
 * through processCmd with byte 43.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.google.a.b.b_2;
import com.google.a.b.g;

class LocalStore extends g {
	public static final g storePrototype;

	/**
	 * Null until case 180000 runs. setField and the static helpers pass it on unchanged.
	 */
	private Object store = null;

	static {
		storePrototype = new g(OBJECT_PROTOTYPE)
				.addNative("setField", 180003, 2)
				.addNative("insert", 180001, 1).addNative("del", 180002, 1)
				.addNative("get", 180004, 1);
	}

	public LocalStore() {
		super(storePrototype);
	}
	
	public static void readStoreValue(int methodID, b_2 arg, int start, int param_num) {
        Object local = arg.e(start + 2);
        // The argument is cast to LocalStore, so any other object throws ClassCastException.
        arg.a(start, (String)ScriptBridge.processor.processSrc((byte) 40,
                        ((LocalStore) local).store, null, LocalStore.class,null));
    }

    public static void logStoreValue(int methodID, b_2 arg, int start, int param_num) {
        Object local = arg.e(start + 2);
        String result = (String)ScriptBridge.processor.processSrc((byte) 40,
                        ((LocalStore) local).store, null, LocalStore.class,null);
        // Works like readStoreValue but also prints the result to standard output.
        System.out.println("result=" + result);
        arg.a(start, result);
    }
    
    public static void releaseStore(int methodID, b_2 arg, int start, int param_num) {
        Object local = arg.e(start + 2);
        ScriptBridge.processor.processCmd(null, (byte) 43, local);
    }

	public void evalNative(int methodID, b_2 arg, int start, int param_num) {
		switch (methodID) {
		case 180000: // new Calendar()
			store = ScriptBridge.processor.processSrc((byte) 41,
							null, null, this,null);
			break;
		case 180003: // setField(string, json), string:key json "{"field":
						// "new value"}"
			String actioncode = arg.f(start + 2);
			String params = arg.f(start + 3);
			ScriptBridge.processor.processCmd(null, (byte) 42,
					new Object[] { store, actioncode, params });
			break;
		case 180004: // get(key) json string define: {"key" : "value"}
			arg.a(start, StorageTools.queryCalendarEvents(arg
					.f(start + 2), PlatformUtil2.context));
			break;
		default:
			super.evalNative(methodID, arg, start, param_num);
			break;
		}
	}

	public String toString() {
		return "[object Calendar]";
	}

}
