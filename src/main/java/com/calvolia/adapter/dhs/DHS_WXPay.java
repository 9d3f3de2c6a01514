/*
 * Collects payment order fields from script setter calls into instance fields. On startPay it
 * combines them with that call's app id, partner, token and API key and hands everything to
 * PlatformUtil2.startWxPay. The setters must run before startPay, because startPay reads only the
 * stored fields. The fields are never cleared, so values carry over to later payments on the same
 * object. The outcome comes back through onResult, which calls the script function stored by the
 * ID_SET_ONRESULT case.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

/**
 * 微信支付
 * 
 */

public class DHS_WXPay extends g {

	/**
	 * 初始化
	 * 
	 * @type {Number}
	 */
	public final static int ID_INIT_WXPAY = 630000;

	/**
	 * 开始支付
	 * 
	 * @type {Number}
	 */
	public final static int ID_STARTPAY = 630001;
	public final static int ID_SET_PRODUCTNAME = 630002;
	public final static int ID_SET_PARTNER = 630003;
	public final static int ID_SET_TRADENO = 630004;
	public final static int ID_SET_FEETYPE = 630005;
	public final static int ID_SET_TOTALFEE = 63006;
	public final static int ID_SET_NOTIFYURL = 63007;
	public final static int ID_SET_ACCESSTOKEN = 630008;
	public final static int ID_ONRESULT = 630009;
	public final static int ID_SET_ONRESULT = 630010;

	public final static g _PROTOTYPE =  new g(OBJECT_PROTOTYPE)
			.addNative("setProductName", ID_SET_PRODUCTNAME, 1)
			.addNative("setPartner", ID_SET_PARTNER, 1)
			.addNative("setTradeNo", ID_SET_TRADENO, 1)
			.addNative("setFeeType", ID_SET_FEETYPE, 1)
			.addNative("setTotalFee", ID_SET_TOTALFEE, 1)
			.addNative("setNotifyUrl", ID_SET_NOTIFYURL, 1)
			.addNative("setAccessToken", ID_SET_ACCESSTOKEN, 1)
			.addNative("startPay", ID_STARTPAY, 4)
			.addNative("OnResult", ID_ONRESULT, -1);

	public DHS_WXPay() {
		super(_PROTOTYPE);
	}

	private String mProductName;
	private String mPartner;
	private String mTradeNo;
	private String mFeeType;
	private String mTotalFee;
	private String mNotifyUrl;
	private String mAccessToken;

	@Override
	public void evalNative(int ref, b_2 args, int ret, int funcCallarg) {
		switch (ref) {
		case ID_STARTPAY: {
			String appid = args.f(ret+2);
			// A blank app id, partner or API key is replaced by a fixed default string; the access
			// token argument is passed on as given, even when blank.
			if(StringUtils.isBlank((Object) appid)){
				appid = "YOUR_WX_APP_ID";
			}
			
			String partner = args.f(ret+3);
			if(StringUtils.isBlank((Object) partner)){
				partner = "YOUR_PARTNER_KEY";
			}
			
			String accesstoken = args.f(ret+4);
			String apikey = args.f(ret+5);
			if(StringUtils.isBlank((Object) apikey)){
				apikey = "YOUR_API_KEY";
			}
			
			// Setters that were never called leave null entries; the order is product name, fee
			// type, notify URL, trade number, stored partner, total fee.
			String parameter[] = {mProductName, mFeeType, mNotifyUrl, mTradeNo, mPartner, mTotalFee};
			
			// Two tokens are passed: mAccessToken from setAccessToken, and accesstoken from this
			// call's own arguments.
			PlatformUtil2.startWxPay(this, appid, partner, mAccessToken, accesstoken, apikey, parameter);
			break;
		}
		case ID_SET_PRODUCTNAME:
			mProductName = args.f(ret+2);
			break;
		case ID_SET_PARTNER:
			mPartner = args.f(ret+2);
			break;
		case ID_SET_FEETYPE:
			mFeeType = args.f(ret+2);
			break;
		case ID_SET_NOTIFYURL:
			mNotifyUrl = args.f(ret+2);
			break;
		case ID_SET_ACCESSTOKEN:
			mAccessToken = args.f(ret+2);
			break;
		case ID_SET_TRADENO:
			mTradeNo = args.f(ret+2);
			break;
		case ID_SET_TOTALFEE:
			mTotalFee = args.f(ret+2);
			break;
		
		case ID_ONRESULT:
			args.a(ret, mOnResult);
			break;
		case ID_SET_ONRESULT:
			window=ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			mOnResult = (f) args.e(ret);
			break;
		default:
			super.evalNative(ref, args, ret, funcCallarg);
		}
	}

	private Object window = null;
	private f mOnResult = null;

	/**
	 * Does nothing until a callback is set; slots 3 and 4 carry the status code and the result
	 * text.
	 */
	public void onResult(int code, String result) {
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
