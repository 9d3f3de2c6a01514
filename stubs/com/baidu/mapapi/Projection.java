// Stand-in for com.baidu.mapapi.Projection of the legacy Baidu Map SDK: a spherical Mercator
// projection around the map's centre at its zoom level (256-pixel world at zoom 0).
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, map.getZoomLevel());
	}

	private static double mercX(int lonE6) {
		return (lonE6 / 1e6 + 180) / 360;
	}

	private static double mercY(int latE6) {
		double s = Math.sin(Math.toRadians(latE6 / 1e6));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/** Screen pixels of point, written into out (a new Point when out is null). */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = map.getMapCenter();
		double size = worldSize();
		out.x = (int) Math.round((mercX(point.getLongitudeE6()) - mercX(c.getLongitudeE6())) * size + map.getWidth() / 2.0);
		out.y = (int) Math.round((mercY(point.getLatitudeE6()) - mercY(c.getLatitudeE6())) * size + map.getHeight() / 2.0);
		return out;
	}

	/** The point under the screen pixel (x, y). */
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = map.getMapCenter();
		double size = worldSize();
		double mx = mercX(c.getLongitudeE6()) + (x - map.getWidth() / 2.0) / size;
		double my = mercY(c.getLatitudeE6()) + (y - map.getHeight() / 2.0) / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new GeoPoint((int) (lat * 1e6), (int) ((mx * 360 - 180) * 1e6));
	}

	/** Pixels that meters cover at the equator at the current zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters / (40075016.686 / worldSize()));
	}
}
