/*
 * Builds a DHS_WebView from a parent cast to g plus id and mainWin, and returns it as a plain
 * Object.
 */
package com.calvolia.adapter.dhs;

import com.google.a.b.g;

public class AdapterDHS_Runtime {

	public static Object createDHS_WebviewWindow(Object _parent, Object id, Object mainWin) {
		g parent = (g) _parent;
		DHS_WebView n = new DHS_WebView(parent, id, mainWin);
		return n;
	}
}
