/*
 * Bridges a gesture-password screen to script. Each script call is forwarded to
 * PlatformUtil2.callAction with a numeric action code (show 1, clear 2, key-back 3, style 4, hide
 * back button 5) and string arguments, and the action's return value is written back at pOffset. A
 * function registered through ID_SET_ONRESULT, together with the window value captured then, is
 * later called by onResult. StyleType is static, so its value is shared by all instances and sent
 * with both show and style.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_GesturePassword extends g {

	public static final int ID_SHOW = 940001;
	public static final int ID_CLEAR = 940002;
	public static final int ID_ONRESULT = 940003;
	public static final int ID_SET_ONRESULT = 940004;
	public static final int ID_CAN_KEY_BACK = 940005;
	public static final int ID_STYLE = 940006;
	public static final int ID_SET_STYLE = 940007;
	public static final int ID_HIDEBACKBUTTON = 940008;

	/**
	 * ID_SET_STYLE has no name registered here, so it is reached only by its id; onresult is
	 * declared with arity -1.
	 */
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("onresult", ID_ONRESULT, -1)
			.addNative("show", ID_SHOW, 2)
			.addNative("clear", ID_CLEAR, 0)
			.addNative("CanKeyBack", ID_CAN_KEY_BACK, 1)
			.addNative("style", ID_STYLE, -1)
			.addNative("hideBackButton", ID_HIDEBACKBUTTON, 1);

	private static DHS_GesturePassword instance = null;

	private Object window = null;
	private f mOnResult = null;
	/**
	 * Shared across instances; it stays "" until ID_SET_STYLE stores a value.
	 */
	private static String StyleType = "";
	private f mOnResultText = null;

	public DHS_GesturePassword() {
		super(DHS_GesturePassword._PROTOTYPE);
	}

	public static DHS_GesturePassword getInstance() {
		if (instance == null) {
			instance = new DHS_GesturePassword();
		}
		return instance;
	}

	@Override
	public void evalNative(int pNativeId, b_2 pArgs, int pOffset,
			int pNumArgs) {
		switch (pNativeId) {
		case ID_SHOW: {
			int style = pArgs.b(pOffset + 2);
			String message = pArgs.f(pOffset + 3);
			// The literal text "null" is turned into an empty string, and StyleType gets the same
			// treatment below.
			if (message.equals("")
					|| message.equals("null")) {
				message = "";
			}
			if (StyleType.equals("")
					|| StyleType.equals("null")) {
				StyleType = "";
			}
			// The style number is sent as its decimal string, for example 2 becomes "2", followed
			// by the message and the style type.
			pArgs.a(pOffset, PlatformUtil2.callAction(1, new String[]{style+"",message,StyleType}, this));
			break;
		}
		case ID_CLEAR: {
			pArgs.a(pOffset, PlatformUtil2.callAction(2, null, this));
			break;
		}
		case ID_ONRESULT: {
			pArgs.a(pOffset, mOnResult);
			break;
		}
		case ID_SET_ONRESULT: {
			window = ScriptBridge.processor.processSrc((byte) 42, null,
					null, this, null);
			mOnResult = (f) pArgs.e(pOffset);
			break;
		}
		case ID_CAN_KEY_BACK: {
			// The boolean at pOffset + 2 is sent as "true" or "false".
			pArgs.a(pOffset, PlatformUtil2.callAction(3, new String[]{String.valueOf(pArgs.a(pOffset + 2))}, this));
			break;
		}
		case ID_STYLE: {
			pArgs.a(pOffset, PlatformUtil2.callAction(4, new String[]{StyleType}, this));
			break;
		}
		case ID_SET_STYLE:
			StyleType = pArgs.f(pOffset);
			break;
		case ID_HIDEBACKBUTTON: {
			pArgs.a(pOffset, PlatformUtil2.callAction(5, new String[]{pArgs.f(pOffset + 2)}, this));
			break;
		}
		default:
			super.evalNative(pNativeId, pArgs, pOffset, pNumArgs);
			break;
		}
	}

	/**
	 * Does nothing when no function is registered. Slots 3 to 5 carry type, resultType and
	 * resultData, matching the count 3 passed to a.
	 */
	public void onResult(String type ,int resultType, String resultData) {
		if (mOnResult != null) {
			MscLogger.log("msc", "mscAnySign OnResult1 ");
			b_2 arg = new b_2();
	        arg.a(0, window);
			arg.a(1, window);
			arg.a(2, mOnResult);
			arg.a(3, type);
			arg.a(4, Integer.valueOf(resultType));
			arg.a(5, resultData);
			mOnResult.a(arg, 1, 3);
			MscLogger.log("msc", "mscAnySign OnResult2 ");
		}
	}
}
