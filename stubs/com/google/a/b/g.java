/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino (org.mozilla:rhino, interpreted mode). This is its script object.
 */
package com.google.a.b;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.WeakHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * A script object: data holds its variables and the natives added by addNative, __proto__ is its
 * prototype and scopeChain the scope around it. A script reaches the Java side through
 * evalNative(id, stack, sp, argc): stack[sp] is this and takes the result, stack[sp+1] is the
 * function and the arguments follow. A property native (argc -1) is read with its id and written
 * with id+1, the new value in stack[sp]. In Java a null stands for undefined, i.b for null.
 */
public class g implements Scriptable {

	/** The prototype under all others; its own prototype is the script's Object.prototype. */
	public static final g OBJECT_PROTOTYPE = new g(null);

	public Hashtable data = new Hashtable();
	public g __proto__;
	/** The enclosing scope; a global scope has none and sits on its standard objects. */
	public g scopeChain;
	/** The standard objects of a global scope, made when a script first runs in it. */
	TopLevel std;

	/** Rhino objects are not thread-safe: every entry from Java takes this lock. */
	static final Object LOCK = new Object();
	/** Standard objects of the running script, whose prototypes end the chains of g objects. */
	static TopLevel cur;
	static int depth;
	/** Thrown when a native sets the stack's quit flag: ends the outermost run quietly. */
	static final RuntimeException STOP = new RuntimeException("quit");
	static final WeakHashMap<Function, WeakReference<f>> FNS = new WeakHashMap<Function, WeakReference<f>>();

	public g(g proto) {
		__proto__ = proto;
	}

	public g addNative(String name, int id, int argc) {
		return addVar(name, new f(id, argc));
	}

	public g addVar(String name, Object value) {
		data.put(name, value == null ? Undefined.instance : value);
		return this;
	}

	/** Runs native id; no id is known here. */
	public void evalNative(int id, b_2 stack, int sp, int argc) {
	}

	/** Stores stack[v] under the key stack[k]: a number indexes an array, else it names a property. */
	public void vmSetOperation(b_2 stack, int k, int v) {
		Object value = stack.e(v);
		if (this instanceof b_2 && stack.h(k)) {
			((b_2) this).a(stack.b(k), value);
		} else if (data != null) {
			data.put(stack.f(k), value == null ? Undefined.instance : value);
		}
	}

	/** Drops the variables. */
	public void dispose() {
		if (data != null) {
			data.clear();
		}
	}

	public String toString() {
		return "[object Object]";
	}

	/** Compiles src and, when run is set, runs it in scope: the work of com.google.a.a.b_2. */
	public static Object eval(String src, String name, g scope, boolean run) {
		synchronized (LOCK) {
			Context cx = enter();
			TopLevel prev = cur;
			try {
				Script script = cx.compileString(src, name, 1, null);
				if (!run) {
					return null;
				}
				g root = scope;
				while (root.scopeChain != null) {
					root = root.scopeChain;
				}
				if (root.std == null) {
					cx.initSafeStandardObjects(root.std = new TopLevel(), false);
				}
				cur = root.std;
				return from(script.exec(cx, scope), null);
			} catch (RuntimeException x) {
				if (x != STOP || depth > 1) {
					throw x;
				}
				return null;
			} finally {
				cur = prev;
				exit();
			}
		}
	}

	static Context enter() {
		Context cx = Context.enter();
		if (depth++ == 0) {
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_1_8);
			RegExpProxy re = ScriptRuntime.getRegExpProxy(cx);
			if (!(re instanceof RegExpHooks)) {
				ScriptRuntime.setRegExpProxy(cx, new RegExpHooks());
			}
		}
		return cx;
	}

	static void exit() {
		depth--;
		Context.exit();
	}

	/** Runs native id of t on the stack; a thrown e becomes a script exception. */
	static void call(g t, int id, b_2 stack, int sp, int argc) {
		try {
			t.evalNative(id, stack, sp, argc);
		} catch (e x) {
			throw new JavaScriptException(toJs(x.value), null, 0);
		}
		if (stack.b) {
			throw STOP;
		}
	}

	/** Java value to script value. */
	static Object toJs(Object v) {
		if (v == null) {
			return Undefined.instance;
		}
		if (v == i.b) {
			return null;
		}
		if (v instanceof f && ((f) v).fn != null) {
			return ((f) v).fn;
		}
		if (v instanceof Scriptable || v instanceof Boolean || v instanceof Double || Undefined.isUndefined(v)) {
			return v;
		}
		if (v instanceof Number) {
			return Double.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof CharSequence || v instanceof Character) {
			return v.toString();
		}
		Context cx = Context.getCurrentContext();
		if (v instanceof Object[]) {
			Object[] src = (Object[]) v;
			Object[] js = new Object[src.length];
			for (int k = 0; k < js.length; k++) {
				js[k] = toJs(src[k]);
			}
			return cx.newArray(cur, js);
		}
		return cx.getWrapFactory().wrap(cx, cur, v, null);
	}

	/** Script value to Java value; a script function gets one f for its life. */
	static Object j(Object v) {
		if (v == null) {
			return i.b;
		}
		if (Undefined.isUndefined(v)) {
			return null;
		}
		if (v instanceof CharSequence) {
			return v.toString();
		}
		if (v instanceof Number && !(v instanceof Double)) {
			return Double.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof Wrapper) {
			return ((Wrapper) v).unwrap();
		}
		if (v instanceof Function && !(v instanceof f)) {
			WeakReference<f> ref = FNS.get(v);
			f fn = ref == null ? null : ref.get();
			if (fn == null) {
				fn = new f((Function) v);
				FNS.put((Function) v, new WeakReference<f>(fn));
			}
			return fn;
		}
		return v;
	}

	/** As j, and script arrays and plain objects are copied into b_2 and g. */
	static Object from(Object v, IdentityHashMap<Object, Object> seen) {
		v = j(v);
		if (!(v instanceof NativeArray) && (v == null || v.getClass() != NativeObject.class)) {
			return v;
		}
		if (seen == null) {
			seen = new IdentityHashMap<Object, Object>();
		} else if (seen.containsKey(v)) {
			return seen.get(v);
		}
		Scriptable so = (Scriptable) v;
		if (v instanceof NativeArray) {
			b_2 arr = new b_2();
			seen.put(v, arr);
			long n = ((NativeArray) v).getLength();
			for (int k = 0; k < n; k++) {
				Object x = so.get(k, so);
				arr.a(k, x == NOT_FOUND ? null : from(x, seen));
			}
			return arr;
		}
		g obj = new g(OBJECT_PROTOTYPE);
		seen.put(v, obj);
		for (Object id : so.getIds()) {
			Object x = id instanceof Integer ? so.get(((Integer) id).intValue(), so) : so.get(id.toString(), so);
			obj.addVar(id.toString(), x == NOT_FOUND ? null : from(x, seen));
		}
		return obj;
	}

	/** Reads (or writes, with the new value) property native n of this object. */
	Object prop(f n, Object value, boolean write) {
		b_2 stack = new b_2();
		stack.a(0, write ? from(value, null) : this);
		stack.a(1, n);
		call(this, write ? n.id + 1 : n.id, stack, 0, write ? 1 : 0);
		return toJs(stack.e(0));
	}

	/** A script assignment: goes through vmSetOperation. */
	void set(Object key, Object value) {
		b_2 stack = new b_2();
		stack.a(0, key);
		stack.a(1, j(value));
		vmSetOperation(stack, 0, 1);
	}

	// Scriptable: how Rhino sees the object.

	public String getClassName() {
		return "Object";
	}

	public Object get(String name, Scriptable start) {
		Object v = data == null ? null : data.get(name);
		if (v == null) {
			return NOT_FOUND;
		}
		if (v instanceof f && ((f) v).argc < 0) {
			return start instanceof g ? ((g) start).prop((f) v, null, false) : Undefined.instance;
		}
		return toJs(v);
	}

	public Object get(int index, Scriptable start) {
		return get(String.valueOf(index), start);
	}

	public boolean has(String name, Scriptable start) {
		return data != null && data.containsKey(name);
	}

	public boolean has(int index, Scriptable start) {
		return has(String.valueOf(index), start);
	}

	public void put(String name, Scriptable start, Object value) {
		Object v = data == null ? null : data.get(name);
		if (v instanceof f && ((f) v).argc < 0) {
			if (start instanceof g) {
				((g) start).prop((f) v, value, true);
			}
		} else if (start instanceof g) {
			((g) start).set(name, value);
		} else if (start != null) {
			start.put(name, start, value);
		}
	}

	public void put(int index, Scriptable start, Object value) {
		if (start instanceof g) {
			((g) start).set(Double.valueOf(index), value);
		} else if (start != null) {
			start.put(index, start, value);
		}
	}

	public void delete(String name) {
		if (data != null) {
			data.remove(name);
		}
	}

	public void delete(int index) {
		delete(String.valueOf(index));
	}

	public Scriptable getPrototype() {
		if (__proto__ != null || cur == null) {
			return __proto__;
		}
		return TopLevel.getBuiltinPrototype(cur, this instanceof f ? TopLevel.Builtins.Function
				: this instanceof b_2 ? TopLevel.Builtins.Array : TopLevel.Builtins.Object);
	}

	public void setPrototype(Scriptable proto) {
		__proto__ = proto instanceof g ? (g) proto : null;
	}

	public Scriptable getParentScope() {
		return scopeChain != null ? scopeChain : std;
	}

	public void setParentScope(Scriptable parent) {
		scopeChain = parent instanceof g ? (g) parent : null;
	}

	public Object[] getIds() {
		return data == null ? new Object[0] : data.keySet().toArray();
	}

	public Object getDefaultValue(Class<?> hint) {
		if (hint == ScriptRuntime.BooleanClass) {
			return Boolean.TRUE;
		}
		String s = toString();
		return hint == ScriptRuntime.NumberClass ? (Object) Double.valueOf(ScriptRuntime.toNumber(s)) : s;
	}

	public boolean hasInstance(Scriptable instance) {
		return false;
	}
}
