/*
 * Reports phone call state to one Callback as strings: "1" when ringing or when an outgoing call
 * starts, "2" off hook, and "0" idle. dispatch is the entry point by name. "initCall" and
 * "disconnect" post messages to a handler on the main looper, which runs start and resetCallState
 * there, while "call" stores the callback and dials at once. The static instance, listener and
 * receiver are shared, and "call" or "disconnect" need start to have run first so that instance is
 * not null.
 */
package com.calvolia.adapter.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvolia.net2.Callback;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;

public class CallMonitor {
	public static CallMonitor instance = null;
	private static PhoneStateListener phoneStateListener = null;
	private TelephonyManager telephonyManager = null;
	Callback callback = null;
	
	public CallMonitor(Context ref) {
		telephonyManager = (TelephonyManager) ref.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * Creates the instance and the listener only once, but registers both the listener and the
	 * outgoing-call receiver on every call.
	 */
	static void start(Context ref) {
		if (instance == null) {
			instance = new CallMonitor(ref);
		}
		ensureListener();
		instance.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		ref.registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL)); 
	}
	
	void dial(String number) {
		if (number != null) {
			// "5551234" becomes "tel:5551234", and an argument already starting with "tel:" passes
			// unchanged.
			String s = number.startsWith("tel:") ? number : "tel:" + number;
			PlatformUtil2.callWapBrowser(s);
		}
	}
	
	void resetCallState() {
		// Feeding IDLE through the listener sends "0" to the current callback. The callback is
		// cleared only afterwards, since clearing it first would drop that notice.
		phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		instance.callback = null;
	}
	
	/**
	 * The listener stays attached to the telephony service, but it does nothing once instance is
	 * null.
	 */
	public static void stop() {
		if (instance != null) {
			PlatformUtil2.context.unregisterReceiver(outgoingCallReceiver);
			instance.telephonyManager = null;
			instance = null;
		}
	}
	
	static BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {   
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            		if (instance.callback != null) {
            			instance.callback.call("1");
            		}
            }
        }
	};
	
	/**
	 * Always returns null, and an unknown name does nothing.
	 */
	public static Object dispatch(Callback ref, String name, Object arg) {
		if ("initCall".equals(name)) {
			Looper looper = Looper.getMainLooper();
			CallHandler uiHandler = new CallHandler(looper);
			uiHandler.removeMessages(0);
			Message msg = uiHandler.obtainMessage(CallHandler.MESSAGE_INIT, 1, 1, "initCall");
			uiHandler.sendMessage(msg);
		} else if ("call".equals(name)) {
			instance.callback = ref;
			instance.dial((String)arg);
		} else if ("disconnect".equals(name)) {
			Looper looper = Looper.getMainLooper();
			CallHandler callHandler = new CallHandler(looper);
			callHandler.removeMessages(0);
			Message msg = callHandler.obtainMessage(CallHandler.MESSAGE_UNCALL, 1, 1, "disconnect");
			callHandler.sendMessage(msg);
		}
		return null;
	}
	
	// Creates the call state listener once
	private static void ensureListener() {
		if(phoneStateListener == null) {
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					// if TelephoneManager change call state it will notify the CallMonitor by call-back
					if (instance != null) {
						if (state == TelephonyManager.CALL_STATE_RINGING) {
							if(instance.callback != null) {
								instance.callback.call("1");
							}
        				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
        					if(instance.callback != null) {
								instance.callback.call("2");
							}   
        				} else if (state == TelephonyManager.CALL_STATE_IDLE) { 
        					if(instance.callback != null) {
								instance.callback.call("0");
							}   
        				}
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};
		}
	}
	
	/**
	 * Runs on the main looper, so start and resetCallState execute on the UI thread whichever
	 * thread called dispatch.
	 */
	static class CallHandler extends Handler {
		public static final int MESSAGE_INIT = 3;
		public static final int MESSAGE_UNCALL = 4;
		
		CallHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_INIT) {
				CallMonitor.start(PlatformInfo.applicationInstance);
			} else if(msg.what == MESSAGE_UNCALL) {
				instance.resetCallState();
			}
		}
	}
}
