// Stand-in for com.baidu.mapapi.Overlay of the legacy Baidu Map SDK: a layer a MapView draws over
// its ground.
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
