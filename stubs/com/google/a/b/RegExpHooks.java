/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its String methods' regular-expression path: match, search, replace and
 * split given one of the app's own RegExp objects (com.calvolia.script.RegExpObject) go to the
 * app's hooks in com.calvolia.script.StorageTools, as the interpreter's String methods did;
 * everything else goes to Rhino's own regular expressions.
 */
package com.google.a.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.regexp.RegExpImpl;

/** Rhino's own RegExp methods cast the proxy to RegExpImpl, so the hooks extend it. */
final class RegExpHooks extends RegExpImpl {

	private static final String TYPE = "com.calvolia.script.RegExpObject";
	private static final String HOOKS = "com.calvolia.script.StorageTools";
	private static boolean own(Object[] args) {
		return args.length > 0 && args[0] instanceof g && args[0].getClass().getName().equals(TYPE);
	}

	/** Calls the app's static hook by name; what it throws is thrown on. */
	private static Object hook(String name, Object... args) {
		try {
			for (Method m : Class.forName(HOOKS).getMethods()) {
				if (m.getName().equals(name)) {
					return m.invoke(null, args);
				}
			}
			throw new IllegalStateException("no hook " + name);
		} catch (InvocationTargetException x) {
			Throwable t = x.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
		} catch (ReflectiveOperationException x) {
			throw new IllegalStateException(x);
		}
	}

	public Object action(Context cx, Scriptable scope, Scriptable thisObj, Object[] args, int actionType) {
		if (!own(args)) {
			return super.action(cx, scope, thisObj, args, actionType);
		}
		String s = ScriptRuntime.toString(thisObj);
		if (actionType == RA_MATCH) {
			return g.toJs(hook("regexMatch", args[0], s));
		}
		if (actionType == RA_SEARCH) {
			return g.toJs(hook("regexIndexOf", args[0], s));
		}
		String with = args.length > 1 ? ScriptRuntime.toString(args[1]) : "undefined";
		return g.toJs(hook("regexReplace", args[0], s, with));
	}

	public Object js_split(Context cx, Scriptable scope, String target, Object[] args) {
		if (!own(args)) {
			return super.js_split(cx, scope, target, args);
		}
		int limit = args.length > 1 && !Undefined.isUndefined(args[1]) ? ScriptRuntime.toInt32(args[1]) : -1;
		return g.toJs(hook("splitString", args[0], target, Integer.valueOf(limit)));
	}
}
