/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its array, which also serves as the stack of a native call.
 */
package com.google.a.b;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * An array of slots that grows on writes past its end. The readers convert as the script does:
 * f ToString, a(int) ToBoolean, d ToNumber, b ToInt32.
 */
public class b_2 extends g {

	private Object[] slots = new Object[8];
	private int n;
	/** Set by a native to stop the running script. */
	public boolean b;

	public b_2() {
		super(null);
	}

	/** The length. */
	public int a() {
		return n;
	}

	public void a(int k, Object v) {
		if (k >= slots.length) {
			Object[] grown = new Object[Math.max(k + 1, slots.length * 2)];
			System.arraycopy(slots, 0, grown, 0, n);
			slots = grown;
		}
		slots[k] = v;
		if (k >= n) {
			n = k + 1;
		}
	}

	public void a(int k, boolean v) {
		a(k, (Object) Boolean.valueOf(v));
	}

	public void a(int k, int v) {
		a(k, (Object) Double.valueOf(v));
	}

	public void a(int k, double v) {
		a(k, (Object) Double.valueOf(v));
	}

	/** Copies the slots into dst, as strings when dst is a String[]. */
	public void a(Object[] dst) {
		for (int k = 0; k < dst.length && k < n; k++) {
			dst[k] = dst instanceof String[] ? f(k) : slots[k];
		}
	}

	/** The raw value: String, Boolean, Double, g, null (undefined) or i.b (null). */
	public Object e(int k) {
		return k >= 0 && k < n ? slots[k] : null;
	}

	public String f(int k) {
		Object v = e(k);
		if (v == null) {
			return "undefined";
		}
		if (v == i.b) {
			return "null";
		}
		if (v instanceof Number) {
			return ScriptRuntime.numberToString(((Number) v).doubleValue(), 10);
		}
		if (v instanceof Scriptable && !(v instanceof g)) {
			synchronized (LOCK) {
				enter();
				try {
					return ScriptRuntime.toString(v);
				} finally {
					exit();
				}
			}
		}
		return v.toString();
	}

	public boolean a(int k) {
		Object v = e(k);
		if (v == null || v == i.b) {
			return false;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			return d != 0 && !Double.isNaN(d);
		}
		return !(v instanceof String) || ((String) v).length() > 0;
	}

	public double d(int k) {
		Object v = e(k);
		if (v == null) {
			return Double.NaN;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue() ? 1 : 0;
		}
		return v == i.b ? 0 : ScriptRuntime.toNumber(f(k));
	}

	public int b(int k) {
		return ScriptRuntime.toInt32(d(k));
	}

	/** The slot as an object (g, f or b_2), or null. */
	public g c(int k) {
		Object v = e(k);
		return v instanceof g ? (g) v : null;
	}

	/** Is the slot undefined or null. */
	public boolean i(int k) {
		Object v = e(k);
		return v == null || v == i.b;
	}

	/** Is the slot a number. */
	public boolean h(int k) {
		return e(k) instanceof Number;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < n; k++) {
			if (k > 0) {
				sb.append(',');
			}
			if (!i(k)) {
				sb.append(f(k));
			}
		}
		return sb.toString();
	}

	// Scriptable: indexes and length.

	public String getClassName() {
		return "Array";
	}

	public Object get(String name, Scriptable start) {
		return "length".equals(name) ? (Object) Double.valueOf(n) : super.get(name, start);
	}

	public Object get(int k, Scriptable start) {
		return k < n ? toJs(slots[k]) : NOT_FOUND;
	}

	public boolean has(String name, Scriptable start) {
		return "length".equals(name) || super.has(name, start);
	}

	public boolean has(int k, Scriptable start) {
		return k < n;
	}

	public void put(String name, Scriptable start, Object value) {
		if ("length".equals(name) && start == this) {
			int len = (int) ScriptRuntime.toUint32(value);
			for (int k = len; k < n; k++) {
				slots[k] = null;
			}
			if (len > n) {
				a(len - 1, e(len - 1));
			}
			n = len;
		} else {
			super.put(name, start, value);
		}
	}

	/** delete a[k]: the engine's delete-element native, id 57, runs with k in the first slot. */
	public void delete(int k) {
		if (k < n) {
			slots[k] = null;
			b_2 stack = new b_2();
			stack.a(0, k);
			call(this, 57, stack, 0, 1);
		}
	}

	public Object[] getIds() {
		Object[] names = super.getIds();
		Object[] ids = new Object[n + names.length];
		for (int k = 0; k < n; k++) {
			ids[k] = Integer.valueOf(k);
		}
		System.arraycopy(names, 0, ids, n, names.length);
		return ids;
	}
}
