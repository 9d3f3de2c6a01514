/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its function object.
 */
package com.google.a.b;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Undefined;

/**
 * A function: a native (id and argc; argc -1 makes it a property), a constructor (a factory
 * builds the object for new, then its native ctorId runs) or a script function held by Java.
 */
public class f extends g implements Function {

	int id;
	int argc;
	h factory;
	int typeId;
	g proto;
	/** The script function, when this one stands for it. */
	Function fn;

	public f(int id, int argc) {
		super(null);
		this.id = id;
		this.argc = argc;
	}

	public f(h factory, int typeId, g proto, int ctorId, int argc) {
		this(ctorId, argc);
		this.factory = factory;
		this.typeId = typeId;
		this.proto = proto;
		if (proto != null) {
			addVar("prototype", proto);
		}
	}

	f(Function fn) {
		this(0, 0);
		this.fn = fn;
	}

	/**
	 * Calls the function from Java: this is stack[sp], the arguments are stack[sp+2...sp+1+n];
	 * the result is put in stack[sp]. Safe on any thread.
	 */
	public void a(b_2 stack, int sp, int n) {
		synchronized (LOCK) {
			Context cx = enter();
			TopLevel prev = cur;
			try {
				Object self = stack.e(sp);
				if (fn == null && factory == null) {
					if (self instanceof g) {
						call((g) self, id, stack, sp, n);
					}
					return;
				}
				Scriptable scope = fn != null ? ScriptableObject.getTopLevelScope(fn) : cur;
				if (scope instanceof TopLevel) {
					cur = (TopLevel) scope;
				}
				Object[] args = new Object[n];
				for (int k = 0; k < n; k++) {
					args[k] = toJs(stack.e(sp + 2 + k));
				}
				Object t = toJs(self);
				stack.a(sp, from(call(cx, scope, t instanceof Scriptable ? (Scriptable) t : scope, args), null));
			} catch (RuntimeException x) {
				if (x != STOP || depth > 1) {
					throw x;
				}
			} finally {
				cur = prev;
				exit();
			}
		}
	}

	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (fn != null) {
			return fn.call(cx, scope, thisObj, args);
		}
		if (factory != null) {
			return construct(cx, scope, args);
		}
		if (!(thisObj instanceof g)) {
			return Undefined.instance;
		}
		b_2 stack = stack(thisObj, args);
		call((g) thisObj, id, stack, 0, args.length);
		return toJs(stack.e(0));
	}

	/** new: the factory builds the object (a plain one on proto if it knows no such type). */
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		if (fn != null) {
			return fn.construct(cx, scope, args);
		}
		while (scope != null && !(scope instanceof g)) {
			scope = scope.getParentScope();
		}
		g obj = factory != null ? factory.a(typeId, (g) scope) : null;
		if (obj == null) {
			obj = new g(proto);
		}
		b_2 stack = stack(obj, args);
		call(obj, id, stack, 0, args.length);
		Object r = toJs(stack.e(0));
		return r instanceof Scriptable ? (Scriptable) r : obj;
	}

	private b_2 stack(Object self, Object[] args) {
		b_2 stack = new b_2();
		stack.a(0, from(self, null));
		stack.a(1, this);
		for (int k = 0; k < args.length; k++) {
			stack.a(k + 2, from(args[k], null));
		}
		return stack;
	}

	public boolean hasInstance(Scriptable instance) {
		if (fn != null) {
			return fn.hasInstance(instance);
		}
		for (Scriptable p = instance.getPrototype(); p != null && proto != null; p = p.getPrototype()) {
			if (p == proto) {
				return true;
			}
		}
		return false;
	}

	public String getClassName() {
		return "Function";
	}

	public String toString() {
		return "function () { [native code] }";
	}
}
