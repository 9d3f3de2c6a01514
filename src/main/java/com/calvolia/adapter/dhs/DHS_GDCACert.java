/*
 * Exposes certificate selection and PIN change to scripts. ShowCertList forwards six string
 * arguments and this object to PlatformUtil2.showCertList, and ChangePin returns the integer from
 * PlatformUtil2.changePin. onResult passes a certificate, a signed message and a code to the
 * script callback stored by the set-onResult id.
 */
package com.calvolia.adapter.dhs;

import android.util.Log;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_GDCACert extends g {

	public static final int ID_INIT_GDCAcert = 800000; // 初始化GDCA
	public static final int ID_ShowCertList = 800001; // 弹出证书选择框
	public static final int ID_ONRESULT = 800002;
	public static final int ID_SET_ONRESULT = 800003;
	public static final int ID_ChangePIN = 800004;
	/* private member */
	private Object window = null;
	private f mOnResult = null;

	/* 建立JS中的JsObject */
	public final static g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
			.addNative("ShowCertList", ID_ShowCertList, 6)
			.addNative("OnResult", ID_ONRESULT, -1)
			.addNative("ChangePin", ID_ChangePIN, 2);

	/* JsObject对应的构造函数 */
	public DHS_GDCACert() {
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(int id, b_2 r, int argStart, int argc) {
		switch (id) {

		case ID_ShowCertList:

			// Reads the six arguments from argStart + 2 through argStart + 7 and writes no result
			// to slot argStart.
			PlatformUtil2.showCertList(this, r.f(argStart + 2),
					r.f(argStart + 3), r.f(argStart + 4),
					r.f(argStart + 5), r.f(argStart + 6),
					r.f(argStart + 7));
			break;

		case ID_SET_ONRESULT:
			// window is captured here so onResult can put it in slots 0 and 1.
			window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			mOnResult = (f) r.e(argStart);
			break;
		case ID_ONRESULT:
			r.a(argStart, mOnResult);
			break;
		case ID_ChangePIN:
			// Boxed so the integer can be stored with a(int, Object).
			r.a(argStart,
					Integer.valueOf(PlatformUtil2.changePin(this, r.f(argStart + 2), r.f(argStart + 3))));
			break;

		default:
			super.evalNative(id, r, argStart, argc);
			break;
		}

	}

	/**
	 * Nothing is sent if no callback is set. cert, signedMessage and reCode fill slots 3 to 5,
	 * read through a(args, 1, 3).
	 */
	public void onResult(String cert, String signedMessage, int reCode) {

		if (mOnResult != null) {
			b_2 args = new b_2();
			args.a(0, window);
			args.a(1, window);
			args.a(2, mOnResult);
			args.a(3, cert);
			args.a(4, signedMessage);
			args.a(5, Integer.valueOf(reCode));
			mOnResult.a(args, 1, 3);
			// Logged only after the callback has returned.
			Log.v("GDCA", "OnResultEnd");
		}
	}

}
