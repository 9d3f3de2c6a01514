/*
 * Exposes the platform GPS to scripts. start, stop and enable forward commands to GpsManager, and
 * the position properties query GpsManager on every read, turning its string answers into numbers.
 * The object passes itself as the Callback for start, stop and enable. call() then runs the script
 * through ScriptBridge, using the scope captured when the script assigned onStateChange. Each new
 * instance sends initGPS before scripts can issue other commands.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;

class GpsObject extends com.google.a.b.g implements Callback {

	public static final com.google.a.b.g prototype = new com.google.a.b.g(
			OBJECT_PROTOTYPE).addNative("start", 220001, 0)
			.addNative("stop", 220002, 0)
			.addNative("enable", 220013, 0)
			 .addNative("onStateChange", 220003, -1)
			.addNative("longitude", 220005, -1)
			.addNative("latitude", 220006, -1)
			.addNative("altitudes", 220008, -1)
			.addNative("online", 220011, -1)
			.addNative("speed", 220010, -1)
			.addNative("horinontalAccuracy", 220007, -1)
			.addNative("verticalAccuracy", 220009, -1)
			.addNative("opened", 220012, -1);

	/**
	 * callback is the function a script assigned to onStateChange. scope is captured at that same
	 * moment and is what notifyCallback and ScriptBridge.invoke later use.
	 */
	private com.google.a.b.f callback = null;
	private Object scope = null;

	public GpsObject() {
		super(prototype);
		GpsManager.handleCommand((Callback) null, "initGPS");
	}

	@Override
	public void evalNative(int nativeMethod, com.google.a.b.b_2 arguments,
			int argumentsOffset, int argumentCount) {
		
		switch (nativeMethod) {
		case 220000:
			break;
		case 220001: {
			Object result = GpsManager.handleCommand(this, "start");
			String code = "-1";
			if (result != null) {
				code = String.valueOf(result);
			}
			// Success requires the result's string form to be exactly "0". A null result becomes
			// "-1". For example, an Integer 0 gives "0" and the script gets 0.0, while anything
			// else gives -1.0.
			if("0".equals(code)){
				arguments.a(argumentsOffset, 0.0);
				MscLogger.log("MSC LOG", "gps start successful");
			}else{
				arguments.a(argumentsOffset, -1.0);
				MscLogger.log("MSC LOG", "gps start faild");
			}
			;
			break;
		}

		case 220002: {
			GpsManager.handleCommand(this, "stop");
			break;
		}
		case 220013: {
			Object result = GpsManager.handleCommand(this, "enable");
			String code = "-1";
			if (result != null) {
				code = String.valueOf(result);
			}
			// enable uses the same "0" test as start but hands back a boolean instead of 0.0 or
			// -1.0.
			if("0".equals(code))
				arguments.a(argumentsOffset, true);
			else
				arguments.a(argumentsOffset, false);
			break;
		}
		case 220003:
			arguments.a(argumentsOffset, callback);
			break;

		// Id one above the onStateChange getter 220003, which is where assignment of that property
		// arrives. It captures the current scope from ScriptBridge.processor, then stores the
		// function found at argumentsOffset itself rather than at + 2.
		case 220004:
			scope = ScriptBridge.processor.processSrc((byte) '*', null, null, this, null);
			callback = (com.google.a.b.f) arguments.e(argumentsOffset);
			break;
		case 220005: {
			Object result = GpsManager.handleCommand((Callback) null,
					"longitude");
			// A null reading is passed on as a script null, so a missing value stays distinct from
			// 0. Otherwise the result must be a numeric string, e.g. "116.4" becomes 116.4. A
			// non-numeric string throws NumberFormatException out of evalNative.
			if (result == null) {
				arguments.a(argumentsOffset, (Object) null);
			} else {
				arguments.a(argumentsOffset,
						Double.parseDouble((String) result));
			}
			break;
		}
		case 220006: {
			Object result = GpsManager.handleCommand((Callback) null,
					"latitude");
			if (result == null) {
				arguments.a(argumentsOffset, (Object) null);
			} else {
				arguments
						.a(argumentsOffset, Double.parseDouble((String) result));
			}
			break;
		}
		case 220007: {
			Object result = GpsManager.handleCommand((Callback) null,
					"horinontalAccuracy");
			if (result == null) {
				arguments.a(argumentsOffset, (Object) null);
			} else {
				arguments
						.a(argumentsOffset, Double.parseDouble((String) result));
			}
			break;
		}
		case 220008: {
			Object result = GpsManager.handleCommand((Callback) null,
					"altitudes");
			if (result == null) {
				arguments.a(argumentsOffset, (Object) null);
			} else {
				arguments
						.a(argumentsOffset, Double.parseDouble((String) result));
			}
			break;
		}
		case 220009: {
			Object result = GpsManager.handleCommand((Callback) null,
					"verticalAccuracy");
			if (result == null) {
				arguments.a(argumentsOffset, (Object) null);
			} else {
				arguments
						.a(argumentsOffset, Double.parseDouble((String) result));
			}
			break;
		}
		case 220010: {
			Object result = GpsManager.handleCommand((Callback) null,
					"speed");
			if (result == null) {
				arguments.a(argumentsOffset, (Object) null);
			} else {
				arguments
						.a(argumentsOffset, Double.parseDouble((String) result));
			}
			break;
		}
		case 220011: {
			Object result = GpsManager.handleCommand((Callback) null,
					"online");
			// Only the exact string "true" gives true. Null or any other answer gives false.
			if (result != null) {
				arguments.a(argumentsOffset, "true".equals((String) result)
						? true
						: false);
			} else {
				arguments.a(argumentsOffset,  false);
			}
			break;
		}
		case 220012: {
			// The command string is "isopened" even though the property is named opened. equals is
			// called on the literal, so a null or non-string result simply gives false.
			Object result = GpsManager.handleCommand((Callback) null,
					"isopened");
			arguments.a(argumentsOffset, "true".equals(result) ? true : false);
			break;
		}
		default:
			super.evalNative(nativeMethod, arguments, argumentsOffset,
					argumentCount);
			break;
		}
	}

	/**
	 * Builds an argument list with scope in slots 0 and 1 and the function itself in slot 2, then
	 * hands it to the function with 1 and 0. Nothing happens while no function is assigned.
	 */
	void notifyCallback() {
		if (callback != null) {
			com.google.a.b.f func = callback;
			final com.google.a.b.b_2 arguments = new com.google.a.b.b_2();
			arguments.a(0, this.scope); // scope
			arguments.a(1, this.scope);
			arguments.a(2, func);
			func.a(arguments, 1, 0);
		}
	}

	@Override
	public String toString() {
		return "[object GPS]";
	}

	@Override
	public Object call(Object resp) {
		// only a null result reaches the script callback
		if ((resp == null || "0".equals(resp)) && !"0".equals(resp)) {
			MscLogger.logMessage("gps callback");
			// On the main thread the ScriptBridge.invoke call is posted through StringUtils.post
			// rather than run inline. From any other thread it runs directly. Both paths pass
			// scope, this object and 6.
			if (PlatformUtil2.isMainThread()) {
				StringUtils.post(new Runnable() {

					@Override
					public void run() {
						ScriptBridge.invoke(scope, GpsObject.this, 6, null);
					}
				});
			} else {
				ScriptBridge.invoke(this.scope, this, 6, null);
			}
		}
		// call returns null whatever resp was.
		return null;

	}
}
