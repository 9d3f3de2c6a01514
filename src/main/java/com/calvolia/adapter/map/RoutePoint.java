/*
 * Wraps a longitude/latitude pair given as text, plus a uid and name, in a PoiItem.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.calvolia.util.StringUtils;

public class RoutePoint {

	PoiItem point;

	public RoutePoint(String lon, String lat, String uid, String name) {
		// GeoPoint takes microdegrees with latitude first, so "113.25" becomes 113250000. A 0.0
		// fallback is passed to the parser.
		GeoPoint geoPoint = new GeoPoint((int) (1e6
				* StringUtils.parseDouble(lat, 0.0d)), (int) (1e6 * StringUtils.parseDouble(lon, 0.0d)));
		point = new PoiItem(geoPoint, uid, name);

	}

	public PoiItem getPoint() {
		return point;
	}

}
