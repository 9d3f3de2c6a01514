/*
 * Draws a straight 3-pixel line on the map between two POIs. The endpoints are fixed in the
 * constructor from each PoiItem's latitude and longitude fields, so later changes to those items
 * do not move the segment. Each draw projects both endpoints to pixels.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.lcdui.ColorPalette;

public class SegmentOverlay extends Overlay{

	private GeoPoint start;
	private GeoPoint end;
	private int color = ColorPalette.defaultColor;

	public SegmentOverlay(PoiItem startpoi,PoiItem endpoi){
		// The range checks turn out-of-range values into 0 and scale by 1E6, e.g. latitude 31.23
		// gives 31230000 and latitude 95 gives 0.
		start = new GeoPoint(PoiItem.toE6Latitude(startpoi.latitude), PoiItem.toE6Longitude(startpoi.longitude));
		end = new GeoPoint(PoiItem.toE6Latitude(endpoi.latitude), PoiItem.toE6Longitude(endpoi.longitude));
	}
	
	// adds an opaque alpha channel to the given RGB value
	public void setColor(int color){
		// For example 0xFF0000 becomes 0xFFFF0000.
		this.color = (color + 0xFF000000);
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);
		
		Point startpoint = new Point();
		Point endpoint = new Point();
		Projection projection = mapView.getProjection();
		projection.toPixels(start, startpoint);
		projection.toPixels(end, endpoint);
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(this.color);
		mPaint.setStrokeWidth(3f);
		mPaint.setStyle(Paint.Style.STROKE);

		canvas.drawLine(startpoint.x, startpoint.y, endpoint.x, endpoint.y, mPaint);
	}
}
