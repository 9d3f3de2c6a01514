/*
 * Bridges an instant-messaging feature to script by mapping each script call to a numbered
 * PlatformUtil2.callAction: init 1, setParam 2, destroy 3, hide 4, show 5, online notify 6,
 * disconnect 7. The action's result is written back at pOffset. The function set by
 * ID_SET_ONRESULT, and the window value captured with it, are used by onResult to report a result
 * type and a string.
 */
package com.calvolia.adapter.dhs;

import android.util.Log;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_IM extends g {

	public static final int ID_INIT_IM                  = 850000;
	public static final int ID_INIT                     = 850001;
	public static final int ID_SetParam                 = 850002;
	public static final int ID_destroy           		= 850003;
	public static final int ID_HiddenButtun             = 850004;
	public static final int ID_ShowButtun               = 850005;
	public static final int ID_SendOnLineNotify         = 850006;
	public static final int ID_ONRESULT                 = 850007;
	public static final int ID_SET_ONRESULT             = 850008;
	public static final int ID_disconnect               = 850009;


	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("init", ID_INIT, 0)
			.addNative("setParam", ID_SetParam, 4)
			.addNative("destroy", ID_destroy, 0)
			.addNative("showButtun", ID_ShowButtun, 0)
			.addNative("hiddenButtun", ID_HiddenButtun, 0)
			.addNative("SendOnLineNotify", ID_SendOnLineNotify, 2)
			.addNative("disconnect", ID_disconnect, 2)
			.addNative("onResult", ID_ONRESULT, -1);

	/**
	 * Holds the instance handed out by getInstance; the constructor is public, so other instances
	 * can still be created.
	 */
	private static DHS_IM instance = null;

	private f mOnResult = null;
	private Object window = null;

	public DHS_IM() {
		super(DHS_IM._PROTOTYPE);
	}

	public static DHS_IM getInstance() {
		if (instance == null) {
			instance = new DHS_IM();
		}
		return instance;
	}

	@Override
	public void evalNative(int pNativeId, b_2 pArgs, int pOffset,
							   int pNumArgs) {
		switch (pNativeId) {
			case ID_INIT:
				pArgs.a(pOffset, PlatformUtil2.callAction(1, null, this));
				break;
			case ID_SetParam:
				// Six strings from slots pOffset + 2 through pOffset + 7 are passed to action 2 in
				// that order.
				pArgs.a(
						pOffset,PlatformUtil2.callAction(
								2,
								new String[] {
										pArgs.f(pOffset + 2),
										pArgs.f(pOffset + 3),
										pArgs.f(pOffset + 4),
										pArgs.f(pOffset + 5),
										pArgs.f(pOffset + 6),
										pArgs.f(pOffset + 7)},
								this));
				break;
			case ID_destroy:
				pArgs.a(pOffset, PlatformUtil2.callAction(3, null, this));
				break;
			case ID_HiddenButtun:
				pArgs.a(pOffset, PlatformUtil2.callAction(4, null, this));
				break;
			case ID_ShowButtun:
				pArgs.a(pOffset, PlatformUtil2.callAction(5, null, this));
				break;
			case ID_SendOnLineNotify:
				// Only the first script argument, at pOffset + 2, is sent with action 6.
				pArgs.a(pOffset, PlatformUtil2.callAction(6, new String[] {pArgs.f(pOffset + 2)}, this));
				break;
			case ID_ONRESULT:
				pArgs.a(pOffset, mOnResult);
				break;
			case ID_SET_ONRESULT:
				window = ScriptBridge.processor.processSrc((byte) 42,
						null, null, this, null);
				mOnResult = (f) pArgs.e(pOffset);
				break;

			case ID_disconnect:
				pArgs.a(pOffset, PlatformUtil2.callAction(7, null, this));
				break;
			default:
				super.evalNative(pNativeId, pArgs, pOffset, pNumArgs);
				break;
		}
	}

	/**
	 * Runs on the caller's thread and does nothing when no function is registered. Slots 3 and 4
	 * hold resultType and str, matching the count 2 passed to a.
	 */
	public void onResult(int resultType, String str) {
		if (mOnResult != null) {

			Log.v("msc", "mscIM OnResult3 ");
			b_2 arg = new b_2();
			arg.a(0, window);
			arg.a(1, window);
			arg.a(2, mOnResult);
			arg.a(3, resultType);
			arg.a(4, str);
			mOnResult.a(arg, 1, 2);
			Log.v("msc", "mscIM OnResult4 ");
		}
	}
}
