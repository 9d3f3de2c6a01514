/*
 * Draws an unfilled, anti-aliased circle on the map around a POI's point each time the map view
 * draws its overlays. The item is held by reference and projected to pixels on every draw, so the
 * circle follows later changes to its point. The radius is in meters and is converted to pixels at
 * the current zoom.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.lcdui.ColorPalette;

public class CircleOverlay extends Overlay{

	private PoiItem item;
	private double radius;
	private int color = ColorPalette.defaultColor;
	
	public CircleOverlay(PoiItem poi,double radius){
		item = poi;
		this.radius = radius;
	}
	
	// adds an opaque alpha channel to the given RGB value
	public void setColor(int pencolor){
		// For example 0x0000FF is stored as 0xFF0000FF.
		this.color = (pencolor + 0xFF000000);
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);
		Point center = new Point();
		Projection projection = mapView.getProjection();
		projection.toPixels(item.getPoint(), center);
		float patharc = projection.metersToEquatorPixels((float) radius);
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(this.color);
		mPaint.setStyle(Paint.Style.STROKE);
		
		canvas.drawCircle(center.x, center.y, patharc, mPaint);
	}
}
