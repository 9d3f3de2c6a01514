// Stand-in for com.baidu.mapapi.MKSearch of the legacy Baidu Map SDK (a vendor download served by
// no registry). The search service is absent here: every request is answered on the main thread
// with no result and the network error code, as the SDK reports an unreachable server.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	/** The error code the listener receives. */
	public static final int ERROR_NETWORK = 2;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	private int answer(final int kind) {
		if (listener == null) {
			return -1;
		}
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				switch (kind) {
				case 0: l.onGetPoiResult(null, 0, ERROR_NETWORK); break;
				case 1: l.onGetAddrResult(null, ERROR_NETWORK); break;
				case 2: l.onGetWalkingRouteResult(null, ERROR_NETWORK); break;
				case 3: l.onGetDrivingRouteResult(null, ERROR_NETWORK); break;
				default: l.onGetTransitRouteResult(null, ERROR_NETWORK); break;
				}
			}
		});
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		return answer(0);
	}

	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		return answer(0);
	}

	public int reverseGeocode(GeoPoint point) {
		return answer(1);
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(2);
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(3);
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return answer(4);
	}
}
