package com.calvolia.adapter.dhs;

import android.util.Log;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.minijoe.sys.JsArray;
import com.google.minijoe.sys.JsFunction;
import com.google.minijoe.sys.JsObject;

/**
 * Script-facing certificate object. Results come back through PlatformUtil2 calls to onResult.
 */
public class DHS_GDCACert extends JsObject {

	public static final int ID_INIT_GDCAcert = 800000; // 初始化GDCA
	public static final int ID_ShowCertList = 800001; // 弹出证书选择框
	public static final int ID_ONRESULT = 800002;
	public static final int ID_SET_ONRESULT = 800003;
	public static final int ID_ChangePIN = 800004;
	/* private member */
	private Object window = null;
	private JsFunction mOnResult = null;

	/* 建立JS中的JsObject */
	public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
			.addNative("ShowCertList", ID_ShowCertList, 5)
			.addNative("OnResult", ID_ONRESULT, -1)
			.addNative("ChangePin", ID_ChangePIN, 2);

	/* JsObject对应的构造函数 */
	public DHS_GDCACert() {
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(int id, JsArray r, int argStart, int argc) {
		switch (id) {

		case ID_ShowCertList:

			// Six script arguments, from argStart + 2 to argStart + 7, are passed in order.
			PlatformUtil2.showCertList(this, r.getString(argStart + 2),
					r.getString(argStart + 3), r.getString(argStart + 4),
					r.getString(argStart + 5), r.getString(argStart + 6),
					r.getString(argStart + 7));
			break;

		case ID_SET_ONRESULT:
			window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			mOnResult = (JsFunction) r.getObject(argStart);
			break;
		case ID_ONRESULT:
			r.setObject(argStart, mOnResult);
			break;
		case ID_ChangePIN:
			// Boxed so the integer can be stored with setObject.
			r.setObject(argStart,
					Integer.valueOf(PlatformUtil2.changePin(this, r.getString(argStart + 2), r.getString(argStart + 3))));
			break;

		default:
			super.evalNative(id, r, argStart, argc);
			break;
		}

	}

	/**
	 * Nothing is sent if no callback is set. cert, signedMessage and reCode fill slots 3 to 5,
	 * read through eval(args, 1, 3).
	 */
	public void onResult(String cert, String signedMessage, int reCode) {

		if (mOnResult != null) {
			JsArray args = new JsArray();
			args.setObject(0, window);
			args.setObject(1, window);
			args.setObject(2, mOnResult);
			args.setObject(3, cert);
			args.setObject(4, signedMessage);
			args.setObject(5, Integer.valueOf(reCode));
			mOnResult.eval(args, 1, 3);
			Log.v("GDCA", "OnResultEnd");
		}
	}

}
