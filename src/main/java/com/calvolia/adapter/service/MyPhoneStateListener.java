package com.calvolia.adapter.service;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.PlatformInfo;

/**
 * Keeps PlatformInfo.value at the current mobile signal level (0 none to 4 great) and wakes the
 * thread waiting in PlatformInfo.getBsss on each report.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	public MyPhoneStateListener(TelephonyManager tm) {
		tm.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		PlatformInfo.value = String.valueOf(signalStrength.getLevel());
		PlatformInfo.unLock("listener");
	}
}
