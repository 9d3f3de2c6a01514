/*
 * Lets scripts drive a connect, certificate-fetch and signing service through PlatformUtil2 and
 * receive results through three callbacks the script assigns. connect, disConnect, fetchCert and
 * sign forward their string arguments directly. Each callback setter stores the function and
 * refreshes window. When PlatformUtil2 later calls onConnected, onCertFetched or onSigned, that
 * window fills slots 0 and 1 and the callback runs on the calling thread. The constructor passes
 * each new object to PlatformUtil2.getPackageName2.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_UlanKit extends g {

	public static final int ID_INIT_ULANKIT = 830000;

	public static final int ID_DIDCONNECTED = 830001;

	public static final int ID_SET_DIDCONNECTED = 830002;

	public static final int ID_DIDCERTFETCHED = 830003;

	public static final int ID_SET_DIDCERTFETCHED = 830004;

	public static final int ID_DIDSIGNED = 830005;

	public static final int ID_SET_DIDSIGNED = 830006;
	
	/////////////////////////////////方法///////////////////////////////////
	
	public static final int ID_CONNECT = 830007;
	
	public static final int ID_DISCONNECT = 830008;
	
	public static final int ID_FETCHCERT = 830009;
	
	public static final int ID_SIGN = 830010;

	/**
	 * The numbers match the argument counts each method reads, for example sign reads five values
	 * from self+2 through self+6.
	 */
	public static final g _PROTOTYPE = (new g(OBJECT_PROTOTYPE))
			.addNative("connect", ID_CONNECT, 1)
			.addNative("disConnect", ID_DISCONNECT, 0)
			.addNative("fetchCert", ID_FETCHCERT, 1)
			.addNative("sign", ID_SIGN, 5)
			.addNative("didConnected", ID_DIDCONNECTED, -1)
			.addNative("didCertFetched", ID_DIDCERTFETCHED, -1)
			.addNative("didSigned", ID_DIDSIGNED, -1);

	private boolean hasInit = false;

	private Object window = null;

	private f mDidConnected = null;// connect

	private f mDidCertFetched = null;// fetchCert

	private f mDidSigned = null; // sign

	public DHS_UlanKit() {
		super(_PROTOTYPE);
		// hasInit starts false on every new object, so each construction calls getPackageName2
		// exactly once.
		if (!hasInit) {
			PlatformUtil2.getPackageName2(this);
			hasInit = true;
		}
	}

	@Override
	public void evalNative(int id, b_2 args, int self, int returnInStack) {
		switch (id) {
		case ID_INIT_ULANKIT:
			break;

		case ID_DIDCONNECTED:
			args.a(self, mDidConnected);
			break;

		case ID_SET_DIDCONNECTED:
			window =(Object) ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			mDidConnected = (f) args.e(self);
			break;

		case ID_DIDCERTFETCHED:
			args.a(self, mDidCertFetched);
			break;

		case ID_SET_DIDCERTFETCHED:
			window =(Object) ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			mDidCertFetched = (f) args.e(self);
			break;

		case ID_DIDSIGNED:
			args.a(self, mDidSigned);
			break;

		case ID_SET_DIDSIGNED:
			window =(Object) ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			mDidSigned = (f) args.e(self);
			break;
			
		case ID_CONNECT:
			String connectPhoneNumber = args.f(self + 2);
			// When StringUtils.isEmpty reports the number as empty, null is passed instead of the
			// string.
			PlatformUtil2.startUlanKit(StringUtils.isEmpty((Object) connectPhoneNumber) ? null : connectPhoneNumber);
			break;
			
		case ID_DISCONNECT:
			PlatformUtil2.stopUlanKit();
			break;
			
		case ID_FETCHCERT:
			String fetchCertPhoneNumber = args.f(self + 2);
			PlatformUtil2.sendUlanKitMessage(fetchCertPhoneNumber);
			break;
			
		case ID_SIGN:
			String caCertID = args.f(self + 2);
			String smsContent = args.f(self + 3);
			String callBackURL = args.f(self + 4);
			String textURL = args.f(self + 5);
			String ctx = args.f(self + 6);
			// The arguments are read in the order cert id, content, callback URL, text URL, ctx.
			// They are passed to signUlanKit reordered as ctx, textURL, smsContent, caCertID,
			// callBackURL.
			PlatformUtil2.signUlanKit(ctx, textURL, smsContent, caCertID, callBackURL);
			break;
			
		default:
			super.evalNative(id, args, self, returnInStack);
			break;
		}

	}

	/**
	 * Unlike DHS_UPYun.onResult, this runs the callback directly on the caller's thread. Nothing
	 * happens if no callback has been set.
	 */
	public void onConnected(final int paramsCode, final String paramsResult) {
		if (mDidConnected != null) {
			b_2 args = new b_2();
			args.a(0, window);
			args.a(1, window);
			args.a(2, mDidConnected);
			args.a(3, paramsCode);
			args.a(4, paramsResult);
			mDidConnected.a(args, 1, 2);
		}
	}

	public void onCertFetched(final int paramsCode, final String paramsResult) {
		if (mDidCertFetched != null) {
			b_2 args = new b_2();
			args.a(0, window);
			args.a(1, window);
			args.a(2, mDidCertFetched);
			args.a(3, paramsCode);
			args.a(4, paramsResult);
			mDidCertFetched.a(args, 1, 2);
		}
	}

	/**
	 * Passes only the code in slot 3, and the final value given to the call is 1 where the
	 * two-value callbacks use 2.
	 */
	public void onSigned(final int paramsCode) {
		if (mDidSigned != null) {
			b_2 args = new b_2();
			args.a(0, window);
			args.a(1, window);
			args.a(2, mDidSigned);
			args.a(3, paramsCode);
			mDidSigned.a(args, 1, 1);
		}
	}
}
