/*
 * Logging object that buildGlobalScope binds as the global Trace; all instances share one static
 * prototype built on OBJECT_PROTOTYPE.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;

public class TraceObject extends com.google.a.b.g {

	public static final com.google.a.b.g prototype = new com.google.a.b.g(
			com.google.a.b.g.OBJECT_PROTOTYPE);

	public TraceObject() {
		super(prototype);
	}

	@Override
	public void evalNative(int id, com.google.a.b.b_2 args, int start, int len) {
		// Ids 400001 to 400005 (verbose, debug, inf, warn, error) hand args.f(start + 2) to
		// MscLogger under the tag "trace" with levels V, D, I, W, E. Other ids go to the
		// superclass.
		switch (id) {
		case 400001:
			MscLogger.logAtLevel("trace", args.f(start + 2), "V");
			break;
		case 400002:
			MscLogger.logAtLevel("trace", args.f(start + 2), "D");
			break;
		case 400003:
			MscLogger.logAtLevel("trace", args.f(start + 2), "I");
			break;
		case 400004:
			MscLogger.logAtLevel("trace", args.f(start + 2), "W");
			break;
		case 400005:
			MscLogger.logAtLevel("trace", args.f(start + 2), "E");
			break;
		default:
			super.evalNative(id, args, start, len);
		}
	}

	@Override
	public String toString() {
		return "[object Trace]";
	}

}
