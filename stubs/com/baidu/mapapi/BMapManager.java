// Stand-in for com.baidu.mapapi.BMapManager of the legacy Baidu Map SDK (a vendor download served
// by no registry). The Baidu service cannot be reached here: init reports a network error to its
// listener and answers false; the location manager it hands out never gets a fix.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** Error code given to MKGeneralListener.onGetNetworkState when the service is unreachable. */
	public static final int ERROR_NETWORK_CONNECT = 2;
	private final MKLocationManager locationManager = new MKLocationManager();
	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetNetworkState(ERROR_NETWORK_CONNECT);
		}
		return false;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public boolean isStarted() {
		return started;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
