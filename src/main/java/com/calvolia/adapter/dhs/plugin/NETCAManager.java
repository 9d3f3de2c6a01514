/*
 * Plug-in that performs a certificate-based login. process maps a numeric script code to an
 * action. For code 1 it makes a random challenge, has another installed package sign it through
 * ProxyInvoke, posts the result with Http.doPostCMSform and returns one line of the reply.
 * initialize must run first: it stores the Activity used for signing and creates the main-looper
 * handler that showMsg sends failures to for logging.
 */
package com.calvolia.adapter.dhs.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.calvolia.plugin.Plugin;

import java.security.SecureRandom;
import java.util.Random;

public class NETCAManager implements Plugin {

	private static final String TAG = "NETCA";

	private Activity mContext;

	private DHHandler dhHandler;

	/***
	 * @see com.calvolia.plugin.Plugin#initialize(java.lang.Object)
	 */
	@Override
	public void initialize(Object context) {

		// A context that is not an Activity is ignored, which leaves mContext null.
		if (context instanceof Activity)
			mContext = (Activity) context;

		if (dhHandler == null) {
			dhHandler = new DHHandler(Looper.getMainLooper());
		}

	}

	public void dispose() {

	}

	/***
	 * @see com.calvolia.plugin.Plugin#process(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public Object process(String script, Object o) {

		// Byte.parseByte throws NumberFormatException for text that is not a whole number in byte
		// range. Codes other than 1, 2 and 3 give null.
		switch (Byte.parseByte(script)) {
		case 1:
			return login(o);
		case 2:
			return isOnline(o);
		case 3:
			return logout(o);
		}
		return null;
	}

	/**
	 * arg[0] is the server URL and arg[1] is the server string given to the signer. The reply must
	 * have at least four CRLF-separated lines with the second equal to "0"; then the fourth line
	 * is returned, so "a\r\n0\r\nb\r\nID" gives "ID". Any other reply, or any error, is logged and
	 * null is returned, as is an argument that is not a String array.
	 */
	private String login(Object o) {
		if ((o instanceof String[])) {
			String[] arg = (String[]) o;
			try {
				String random = genRandom(16);
				String strcms = ProxyInvoke.CMSform(mContext, random, arg[1]);
				String result = Http.doPostCMSform(arg[0], strcms, random);
				String[] arr = result.split("\r\n");
				if ((arr != null) && (arr.length >= 4)
						&& (arr[1].contentEquals("0"))) {
					return arr[3];
				}
				showMsg(result);
			} catch (Throwable e) {
				String msg = "未知错误！";
				if (e.getMessage() != null)
					msg = e.getMessage();
				showMsg(msg);
			}
		}
		return null;
	}

	/**
	 * Each of the length characters is picked with SecureRandom from the letter-and-digit range
	 * string. A zero or negative length falls back to 16.
	 */
	public static String genRandom(int length) throws Exception {
		if (length <= 0) {
			length = 16;
		}
		Random r = new SecureRandom();
		StringBuffer str = new StringBuffer();
		String range = "abcdefghigklmnopkrstuvwxyz" + "0123456789";
		for (int i = 0; i < length; i++) {
			str.append(range.charAt(r.nextInt(range.length())));
		}
		return str.toString();
	}

	private boolean isOnline(Object obj) {

		return false;
	}

	private boolean logout(Object obj) {

		return false;
	}

	/**
	 * Sends the text as a what=0 message, so the log write runs on the main looper's thread.
	 */
	private void showMsg(String msg) {
		Message message = Message.obtain();
		message.what = 0;
		message.obj = msg;
		dhHandler.sendMessage(message);
	}

	private class DHHandler extends Handler {

		DHHandler(Looper loop) {
			super(loop);
		}

		/***
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				MscLogger.logAtLevel(TAG, message.obj.toString(), "E");
				break;
			}
		}

	}

}
