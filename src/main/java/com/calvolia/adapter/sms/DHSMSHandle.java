package com.calvolia.adapter.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.versionlevel.SmsParser;
import com.calvolia.config.AppLauncher;
import com.calvolia.mscapp.MscMain;
import com.calvolia.plugin.Plugin;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.SmsHandler;
import com.calvolia.util.StringUtils;

/**
 * The engine's SMS plugin (loaded by name when an app is launched). It listens on the SMS port of
 * control.xml for launch messages "appid [command line]" and starts or resumes that app with the
 * command line, and it carries the script's Messaging object: "send" {address, text} and "listen"
 * {force, port}.
 */
public class DHSMSHandle implements Plugin {
	private static DHSMSHandle instance;
	private Object engine;
	private BroadcastReceiver launchReceiver;
	private BroadcastReceiver scriptReceiver;

	public static DHSMSHandle getInstance() {
		return instance;
	}

	/** Stops listening for messages (the program ends). */
	public static void stop() {
		if (instance != null) {
			for (BroadcastReceiver r : new BroadcastReceiver[] { instance.launchReceiver, instance.scriptReceiver }) {
				if (r != null) {
					try {
						PlatformUtil2.context.unregisterReceiver(r);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			instance.launchReceiver = null;
			instance.scriptReceiver = null;
		}
	}

	/** Opens the system's message writer with number and text filled in (sendSmsInSys). */
	public static void sendSms(String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PlatformUtil2.context.startActivity(intent);
	}

	public void initialize(Object config) {
		engine = config;
		instance = this;
		if (launchReceiver == null) {
			launchReceiver = listen(MscMain.fallbackValue, false, true);
		}
	}

	public Object process(String command, Object arg) {
		String[] args = (String[]) arg;
		if ("send".equals(command)) {
			SmsManager sms = SmsManager.getDefault();
			for (String part : sms.divideMessage(args[1])) {
				sms.sendTextMessage(args[0], null, part, null, null);
			}
			if (SmsHandler.sentCallback != null) {
				ScriptBridge.invoke(null, null, 2, args[0]);
			}
			return Boolean.TRUE;
		} else if ("listen".equals(command)) {
			if (scriptReceiver != null) {
				PlatformUtil2.context.unregisterReceiver(scriptReceiver);
			}
			scriptReceiver = listen(args[1], "true".equals(args[0]), false);
			return Boolean.TRUE;
		}
		return null;
	}

	/**
	 * Registers for data messages on port (all text messages when anyText), handing each one to
	 * the launch or to the script.
	 */
	private BroadcastReceiver listen(String port, boolean anyText, final boolean launch) {
		IntentFilter filter;
		if (anyText || StringUtils.isEmpty(port)) {
			filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		} else {
			filter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
			filter.addDataScheme("sms");
			filter.addDataAuthority("*", port);
		}
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				Object[] pdus = extras != null ? (Object[]) extras.get("pdus") : null;
				StringBuilder text = new StringBuilder();
				for (int i = 0; pdus != null && i < pdus.length; i++) {
					SmsParser sms = SmsParser.fromPdu((byte[]) pdus[i]);
					String body = sms.getBody();
					if (body == null && sms.getUserData() != null) {
						body = new String(sms.getUserData());
					}
					if (body != null) {
						text.append(body);
					}
				}
				if (launch) {
					launch(text.toString().trim());
				} else if (SmsHandler.receiveCallback != null) {
					ScriptBridge.invoke(null, null, 1, text.toString());
				}
			}
		};
		try {
			PlatformUtil2.context.registerReceiver(receiver, filter);
		} catch (Exception e) {
			MscLogger.logException("sms listen", e);
			return null;
		}
		return receiver;
	}

	/**
	 * "appid [command line]": the running engine switches to the app; otherwise the program is
	 * started for it, marked as started by a message.
	 */
	void launch(String text) {
		if (StringUtils.isEmpty(text)) {
			return;
		}
		int space = text.indexOf(' ');
		String appId = space > 0 ? text.substring(0, space) : text;
		String commandLine = space > 0 ? text.substring(space + 1).trim() : null;
		if (engine != null && MscMain.foreground) {
			AppLauncher.getInstance().handleCommand(appId, commandLine);
		} else {
			Context context = PlatformUtil2.context;
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isFromSms", "true");
			intent.putExtra("BootAppid", appId);
			if (commandLine != null) {
				intent.putExtra("url", commandLine);
			}
			context.startActivity(intent);
		}
	}
}
