// Stand-in for the WeChat Open SDK's payment and sign-in calls (the vendor's SDK and the WeChat
// app are not part of this build; their real API is not reproduced here). Without WeChat a payment
// answers unpaid and a sign-in is refused. Only a test's own call to setTestPayResult may change
// the payment answer.
package sdk.wechat;

import android.content.Context;

public class WeChatApi {
	/** Payment results as WeChat reports them. */
	public static final int PAY_OK = 0;
	public static final int PAY_UNPAID = -1;
	private static int testPayResult = PAY_UNPAID;

	/** For tests only: the answer of the next payments. */
	public static void setTestPayResult(int code) {
		testPayResult = code;
	}

	/** Asks WeChat to pay the prepared order; the payment result code. */
	public static int pay(Context context, String appId, String partnerId, String prepayId, String sign) {
		return testPayResult;
	}

	/** Asks WeChat to sign the user in; false when WeChat cannot be reached. */
	public static boolean sendAuth(Context context, String appId, String scope, String state) {
		return false;
	}
}
