// Stand-in for com.baidu.mapapi.MKLocationManager of the legacy Baidu Map SDK. The Baidu location
// service is absent here: listeners are kept but never get a fix, and there is no last location.
package com.baidu.mapapi;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	public Location getLocationInfo() {
		return null;
	}
}
