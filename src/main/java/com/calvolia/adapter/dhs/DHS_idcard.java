/*
 * Lets scripts start an ID-card read through PlatformUtil2.invokeService and later fetch an image
 * path kept in the preference "idcard4ahPath". Start clears that preference first, so GetImage
 * returns an empty string until a new path is stored. Results arrive through onResult, which calls
 * the script function stored by the ID_SET_ONRESULT case.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_idcard extends g{
	public static final int ID_INIT = 950000;
	public static final int ID_START = 950001;
	public static final int ID_ONRESULT = 950003;
	public static final int ID_SET_ONRESULT = 950004;
	public static final int ID_GET_IMAGE = 950005;

	private static DHS_idcard instance = null;
	public static final g _PROTOTYPE =  new g(OBJECT_PROTOTYPE)
				.addNative("OnResult", ID_ONRESULT, -1)
				.addNative("Start", ID_START, 1)
				.addNative("GetImage", ID_GET_IMAGE, 0);
				
	public static DHS_idcard getInstance(){
		if(instance==null){
			instance = new DHS_idcard();
		}
		return instance;
	}
	public DHS_idcard() {
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(int ref, b_2 args, int ret, int funcCallarg){
		switch(ref){
		case ID_START: {
				PlatformUtil2.putPref("idcard4ahPath", "");
				// The numeric request type is turned into its decimal text, so 2 becomes "2",
				// because the service takes only a String array.
				String type = "" + args.b(ret + 2); // 身份证请求类型
				args.a(ret, PlatformUtil2.invokeService(1, new String[]{type}, this));
				break;
	        }
		case ID_ONRESULT:
			 args.a(ret, mOnResult);
			 break;
		case ID_SET_ONRESULT:{
			 this.window = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			 mOnResult = (f)args.e(ret);
			 break;
		}
		case ID_GET_IMAGE:
			args.a(ret, PlatformUtil2.getPref("idcard4ahPath"));
			break;
		default:
			super.evalNative(ref, args, ret, funcCallarg);
		}
	}
	
	private Object window = null;
	private f mOnResult = null;
	
	/**
	 * Does nothing until a callback is set; slot 3 is the code and slot 4 the result text.
	 */
	public void onResult(int code, String result){
		if (mOnResult != null) {
			b_2 arg = new b_2();
			arg.a(0, window);// set this Object
			arg.a(1, window);// set scope Object
			arg.a(2, mOnResult);// set callback function
			arg.a(3, code);
			arg.a(4, result);
			mOnResult.a(arg, 1, 2);
		}
	}
	
	
}
