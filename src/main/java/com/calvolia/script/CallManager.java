/*
 * Implements a script call object. Script calls reach evalNative by numeric ID. A call request
 * sets callState to 1 and sends "call" with the phone number to CallMonitor. The Callback method
 * call(param) later sets callState to 2 or 0 and passes callObject to ScriptBridge.invoke. The
 * constructor dispatches "initCall" before any script can use the object.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.CallMonitor;
import com.calvolia.net2.Callback;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class CallManager extends g implements Callback{
	public static final g prototype;
	
	/**
	 * Set only by case 230002 through processSrc. Until then it stays null and is passed as null
	 * to invoke and to the callback.
	 */
	private Object callObject = null;
	/**
	 * 0 at creation and after call("0"), 1 after a call request, and 2 after call("2"). Any other
	 * param leaves it unchanged.
	 */
	private int callState = 0;
	private f callbackFunc  = null;

	static{
		prototype = new g(OBJECT_PROTOTYPE)
			.addNative("onStateChange", 230001, -1)
			.addNative("state", 230006, -1)
			.addNative("call", 230004, 1)
			.addNative("disconnect", 230005, 0);
	}
	public CallManager(){
		super(prototype);
		callState = 0;
		CallMonitor.dispatch(null,"initCall",null);
	}

	public void evalNative(int methodID, b_2 arg, int start, int param_num) {
		switch (methodID){
			case 230000://class 
				break;
			case 230001://onStateChange
				arg.a(start , callbackFunc);
				break;
			// The prototype registers no name for 230002. This case stores the callback that
			// onStateChange (230001) hands back.
			case 230002://onStateChange
				callObject = ScriptBridge.processor.processSrc((byte) 42, null, null, this,null);
				callbackFunc   = (f)arg.e(start);
				break;
			case 230006://getstate (230007, its write, is no id here)
				arg.a(start , (double) callState);
				break;
			case 230004:// call { cellphone }
				String cellphone = arg.f(start + 2);
				callState = 1;
				CallMonitor.dispatch(this,"call",cellphone);
				break;
			case 230005://disconnect call 
				arg.a(start,-1.0);
				break;
			default:
				super.evalNative(methodID, arg, start, param_num);
		}
	}

	protected void notifyStateChange() {
		// Does nothing while no callback has been stored by case 230002.
		if(this.callbackFunc!=null){
			b_2 result = new b_2();
			result.a(0, callObject);
			result.a(1, callObject);
			result.a(2, callbackFunc);
			callbackFunc.a(result, 1, 0);
		}
	}
	
	public String toString() {
		return "[object CallManager]";
	}
	@Override
	public Object call(Object param){
		// Only the exact strings "2" and "0" change the state. Anything else, including null,
		// keeps it, but invoke still runs.
		if("2".equals(param))
			callState = 2;
		else if("0".equals(param))
			callState = 0;
		ScriptBridge.invoke(callObject, this, 9, null);
		return null;
	}

}
