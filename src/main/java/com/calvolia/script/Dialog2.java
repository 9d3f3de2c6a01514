/*
 * Holds one shared dialog object whose willShow property lets scripts read the listener, and case
 * 840002 stores a listener. show fetches a token from processSrc code 42 and calls the listener
 * with the token and message. The boolean read from slot 1 after that call is returned.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class Dialog2 extends g {

	/**
	 * Created lazily by getInstance; the constructor is private, so the instance returned there is
	 * the only one.
	 */
	private static Dialog2 instance = null;
	
	private Object token = null;
	private f listener = null;
	
	public static final g dialogPrototype = new g(g.OBJECT_PROTOTYPE)
		.addNative("willShow",        840001,        -1);
	
	private Dialog2(){
		super(dialogPrototype);
	}
	
	public static Dialog2 getInstance() {
		if(instance == null) {
			instance = new Dialog2();
		}
		return instance;
	}
	
	public void evalNative(int index, b_2 args, int l, int nargs){
		switch( index ){
			case 840001:
				args.a(l, listener);
				break;
			case 840002:
				listener = (f)args.e(l);
				break;
			default:
				super.evalNative( index, args, l, nargs ); 
		}
	}
	
	public boolean show(String message) {
		token = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
		
		boolean res = false;
		
		if(listener != null) {
			b_2 calls =  new b_2();
			// Slots 0 and 1 get the token, slot 2 the listener and slot 3 the message.
			calls.a(0, token);
			calls.a(1, token);
			calls.a(2, listener);
			calls.a(3, message);
			
			listener.a(calls, 1, 1);
			// Without a listener, show returns false, although the token is still requested.
			res = calls.a(1);
		}
		
		return res;
	}
	
	public String toString(){ return "[object Dialog]"; }
}
