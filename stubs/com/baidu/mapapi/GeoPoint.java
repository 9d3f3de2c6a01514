// Stand-in for com.baidu.mapapi.GeoPoint of the legacy Baidu Map SDK (a vendor download served by
// no registry): a point in millionths of a degree, latitude first.
package com.baidu.mapapi;

public class GeoPoint {
	private int latE6;
	private int lonE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		latE6 = latitudeE6;
		lonE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}

	public void setLatitudeE6(int latitudeE6) {
		latE6 = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		lonE6 = longitudeE6;
	}
}
