/*
 * Forwards script calls such as login, logout and sendSms to PlatformUtil2.runAsyncMethod through
 * one shared object. Each method listed in _PROTOTYPE maps in evalNative to its own integer code
 * plus this object, and the call's return value goes back to the script. SetSever and SetParam are
 * the only calls with arguments, each passed as a two-string array; the rest pass null. onResult
 * runs the handler assigned to onResult with a state and a value.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_ShenXinFu extends g {
	public static final int ID_INIT = 900000;
	public static final int ID_SETSEVER = 900001;
	public static final int ID_SETPARAM = 900002;
	public static final int ID_LOGIN = 900003;
	public static final int ID_LOGOUT = 900004;
	public static final int ID_RELOGIN = 900005;

	public static final int ID_ONRESULT = 900006;
	public static final int ID_SET_ONRESULT = 900007;
	public static final int ID_CANCEL = 900008;

	public static final int ID_SEND_SMS = 900009;
	public static final int ID_REGET_SMS = 900010;
	public static final int ID_SEND_TOKEN = 900011;
	public static final int ID_SEND_CHALLENGE = 900012;

	/**
	 * Captured both by ID_INIT and whenever a result handler is assigned, so whichever of the two
	 * ran last supplies slots 0 and 1 in onResult.
	 */
	private Object window = null;
	private static DHS_ShenXinFu instance = null;

	private f mOnResult = null;

	// 属性
	public static final g _PROTOTYPE = new g(
			OBJECT_PROTOTYPE).addNative("onResult", ID_ONRESULT, -1)
			.addNative("SetSever", ID_SETSEVER, 2)
			.addNative("SetParam", ID_SETPARAM, 2)
			.addNative("login", ID_LOGIN, 0)
			.addNative("logout", ID_LOGOUT, 0)
			.addNative("relogin", ID_RELOGIN, 0)
			.addNative("cancel", ID_CANCEL, 0)
			.addNative("sendSms", ID_SEND_SMS, 0)
			.addNative("regetSms", ID_REGET_SMS, 0)
			.addNative("sendToken", ID_SEND_TOKEN, 0)
			.addNative("sendChallenge", ID_SEND_CHALLENGE, 0);

	public DHS_ShenXinFu() {
		super(_PROTOTYPE);
	}

	public static DHS_ShenXinFu getInstance() {
		MscLogger.logAtLevel("yz", "DHS_ShenXinFu getInstance", "V");
		if (instance == null) {
			instance = new DHS_ShenXinFu();
		}
		return instance;
	}

	public void evalNative(int id, b_2 ca, int self, int flag) {
		switch (id) {
		case ID_INIT: {
			window = ScriptBridge.processor.processSrc((byte) '*', null, null,
					this, null);
			break;
		}
		case ID_SETSEVER: {
			// Both arguments are read from self + 2 and self + 3, which matches the arity 2
			// registered for SetSever.
			final String sdkID = ca.f(self + 2);
			final String url = ca.f(self + 3);
			final String params[] = { sdkID, url };
			ca.a(self, PlatformUtil2.runAsyncMethod(1, params, this));
			break;
		}
		case ID_SETPARAM: {
			final String key = ca.f(self + 2);
			final String value = ca.f(self + 3);
			final String params[] = { key, value };
			ca.a(self, PlatformUtil2.runAsyncMethod(2, params, this));
			break;
		}
		case ID_LOGIN: {
			ca.a(self, PlatformUtil2.runAsyncMethod(3, null, this));
			break;
		}
		case ID_LOGOUT: {
			ca.a(self, PlatformUtil2.runAsyncMethod(4, null, this));
			break;
		}
		case ID_RELOGIN: {
			ca.a(self, PlatformUtil2.runAsyncMethod(5, null, this));
			break;
		}
		case ID_CANCEL: {
			// Codes do not follow declaration order. cancel sends 8, sendSms 6 and regetSms 7,
			// while sendToken and sendChallenge send 10 and 11, so match each code by its case.
			ca.a(self, PlatformUtil2.runAsyncMethod(8, null, this));
			break;
		}
		case ID_SEND_SMS: {
			ca.a(self, PlatformUtil2.runAsyncMethod(6, null, this));
			break;
		}
		case ID_REGET_SMS: {
			ca.a(self, PlatformUtil2.runAsyncMethod(7, null, this));
			break;
		}
		case ID_SEND_TOKEN: {
			ca.a(self, PlatformUtil2.runAsyncMethod(10, null, this));
			break;
		}
		case ID_SEND_CHALLENGE: {
			ca.a(self, PlatformUtil2.runAsyncMethod(11, null, this));
			break;
		}
		case ID_ONRESULT: {
			ca.a(self, mOnResult);
			break;
		}
		case ID_SET_ONRESULT: {
			window = ScriptBridge.processor.processSrc((byte) '*', null, null,
					this, null);
			mOnResult = (f) ca.e(self);
			break;
		}
		default:
			super.evalNative(id, ca, self, flag);
		}
	}

	/**
	 * Does nothing until a handler is assigned. The final 2 in the handler call matches the two
	 * values placed in slots 3 and 4.
	 */
	public void onResult(int pState, final String val) {
		if (mOnResult != null) {
			MscLogger.log("msc", "DHS_ShenXinFu OnResult1 ");

			b_2 ca = new b_2();
			ca.a(0, window);
			ca.a(1, window);
			ca.a(2, mOnResult);
			ca.a(3, pState);
			ca.a(4, val);
			mOnResult.a(ca, 1, 2);

			MscLogger.log("msc", "DHS_ShenXinFu OnResult2 ");
		}
	}

}
