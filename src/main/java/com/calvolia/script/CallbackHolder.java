/*
 * Holds a success callback and an error callback, which native ids set and read. fireEvent passes
 * an event type to the success callback, while dispatchQuery passes a string to the error callback
 * and returns its answer. getInstance lazily creates one shared holder, though the public
 * constructor can make others.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class CallbackHolder extends g {
	private static CallbackHolder instance = null;
	public final static g callbackPrototype = new g(
			g.OBJECT_PROTOTYPE);
	private Object handle = null;
	private f successCallback = null;
	private f errorCallback = null;

	public CallbackHolder() {
		super(callbackPrototype);
	}

	public static CallbackHolder getInstance() {
		if (instance == null)
			instance = new CallbackHolder();
		return instance;
	}

	/**
	 * Setter ids take the callback from args at start; getter ids write the stored one back there,
	 * null if unset.
	 */
	public void evalNative(int id, b_2 args, int start, int numArgs) {

		switch (id) {
		case 640001:
			successCallback = (f) args.e(start);
			break;
		case 640000:
			args.a(start, successCallback);
			break;
		case 640003:
			errorCallback = (f) args.e(start);
			break;
		case 640002:
			args.a(start, errorCallback);
			break;
		default:
			super.evalNative(id, args, start, numArgs);
		}

	}
	
	public void fireEvent(int type) {
		// The handle is fetched before the null check, so it changes even when no callback runs;
		// the call gets it at 0 and 1, the callback at 2 and the type at 3.
		handle = ScriptBridge.processor.processSrc((byte) 42, null, null, this,
				null);
		if (successCallback != null) {
			final b_2 args = new b_2();
			args.a(0, handle);
			args.a(1, handle);
			args.a(2, successCallback);
			args.a(3, type);
			successCallback.a(args, 1, 2);
		}
	}

	public boolean dispatchQuery(String param) {
		handle = ScriptBridge.processor.processSrc((byte) 42, null, null, this,
				null);
		boolean ret = false;
		if (errorCallback != null) {
			final b_2 args = new b_2();
			args.a(0, handle);
			args.a(1, handle);
			args.a(2, errorCallback);
			args.a(3, param);
			errorCallback.a(args, 1, 1);
			// The answer is the handler's result, in slot 1 after the call. It stays false when no
			// errorCallback is set.
			ret = args.a(1);
		}
		return ret;
	}

}
