/*
 * A script-side web window that behaves like Window2, except that it swaps in its own prototype
 * derived from Window2's and reports itself as "[object WebWindow]"; evalNative forwards every ID
 * to Window2.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.script.Window2;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DHS_WebView extends Window2 {
	public static final int ID_INIT = 460000;
	public static final int ID_URL = 460001;
	public static final int ID_SET_URL = 460002;
	public final static g _PROTOTYPE = new g(Window2._PROTOTYPE);
	public DHS_WebView(g prototype, Object docParent, Object index) {
		super(prototype, docParent, index);
		__proto__ = _PROTOTYPE;
	}
	
	@Override
	public void evalNative(int id, b_2 args, int ret, int nParam){
		switch(id){
		default:
			super.evalNative(id, args, ret, nParam); 
		}
	}
	
	@Override
	public String toString() {
		return "[object "+"WebWindow"+"]";
	};
	
}
