/*
 * Exposes one shared payment object to script code. Script code stores a start handler and a
 * completion handler through evalNative, and native code later calls onStart and onCompleted to
 * run them. Only setting the completion handler captures the window value that both callbacks
 * place in slots 0 and 1. So onStart passes null there until a completion handler has been set.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_Payment extends g {	
	public static final int ID_INIT_Payment = 500000;	
	public static final int ID_ONSTART = 500001;
	public static final int ID_SET_ONSTART = 500002;
	public static final int ID_COMPLETE = 500003;
	public static final int ID_SET_COMPLETED = 500004;	
	private static DHS_Payment instance = null;
	protected f onCompleted = null;
	protected f onStart = null;
	public Object window = null;
	/**
	 * Private, so getInstance is the only way to obtain the object; it creates it on the first
	 * call and returns that same one afterwards.
	 */
	private DHS_Payment()
	{
		super(OBJECT_PROTOTYPE);
	}
	public static DHS_Payment getInstance(){
		if(instance == null){
			instance = new DHS_Payment();
		}
		return instance;
	}

	public void evalNative(int id, b_2 ca, int self, int flag) {
		switch (id) {
		case ID_INIT_Payment:
			break;
		case ID_SET_ONSTART:
			onStart = (f)ca.e(self);
			break;			
		case ID_ONSTART:
			ca.a(self,onStart);
			break;
		case ID_SET_COMPLETED:
		{
			window = ScriptBridge.processor.processSrc((byte) '*',null,null,this,null);
			onCompleted = (f)ca.e(self);
		}
			break;
		case ID_COMPLETE:
			ca.a(self,onCompleted);
			break;
		default:
			super.evalNative(id, ca, self, flag);
		}
	}
	
	/**
	 * Returns true when no start handler is set; otherwise it returns ca.a(1) as read after the
	 * handler runs.
	 */
	public boolean onStart(String pOrderId){
		boolean lRes = true;
		b_2 ca = new b_2();
		if(onStart != null){
			ca.a(0,window);	
			ca.a(1,window);
			ca.a(2,onStart);
			ca.a(3,pOrderId);
			onStart.a(ca,1,1);
			lRes = ca.a(1);
		}
		return lRes;
	}
	public void onCompleted(String pTarget,int pState,String pOrderId,String pErrorMsg){
		if(onCompleted != null){
		 b_2 ca = new b_2();
			ca.a(0,window);			
			ca.a(1,window);
			ca.a(2,onCompleted);
			ca.a(3,pTarget);
			ca.a(4,Integer.valueOf(pState));
			ca.a(5,pOrderId);
			ca.a(6,pErrorMsg);
			// The last argument matches the number of values placed from slot 3 upward: 4 here for
			// slots 3 to 6, against 1 in onStart for its single order id.
			onCompleted.a(ca,1,4);
		}
	}
	
	public String toString() {
		return "[object Payment]";
	}
}
