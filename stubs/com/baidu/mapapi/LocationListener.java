// Stand-in for com.baidu.mapapi.LocationListener of the legacy Baidu Map SDK.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
