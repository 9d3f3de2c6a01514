/*
 * Draws a closed polygon on the map with a rounded-corner outline and an optional fill. The
 * vertices are kept as GeoPoints in millionths of a degree. They come from PoiItems, from a flat
 * longitude/latitude list or one at a time. Each draw first projects them into the screenPoints
 * field, which the outline and fill steps then read, so projection must come first. With fewer
 * than three points nothing is drawn.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.lcdui.ColorPalette;

import java.util.ArrayList;

public class PolygonOverlay extends Overlay{

	/**
	 * Holds copies of the source points, so later changes to a PoiItem do not reshape the polygon.
	 */
	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<Point> screenPoints;
	private int color = ColorPalette.defaultColor;
	private float alpha = 1f;
	private float strokeWidth = 5f;
	private int fillColor = 0;
	private float fillAlpha = 1f;
	/**
	 * Reused by every outline draw and reset first, so earlier shapes do not pile up in it.
	 */
	Path path;

	public PolygonOverlay(ArrayList<PoiItem> poiItems) {
		path = new Path();
		geoPoints = new ArrayList<GeoPoint>();
		if(poiItems != null && poiItems.size() > 0){			
			for(int i = 0; i < poiItems.size(); ++i) {
				PoiItem poi = poiItems.get(i);
				GeoPoint geopoint = poi.getPoint();
				GeoPoint newgp = new GeoPoint(geopoint.getLatitudeE6(), geopoint.getLongitudeE6());
				geoPoints.add(newgp);
			}
		}
	}	
	
	// points are given as longitude, latitude pairs
	public void setPoints(ArrayList<Double> points){
		geoPoints = new ArrayList<GeoPoint>();
		if(points != null && points.size() > 0){
			for(int i = 0; i+1 < points.size(); i += 2) {
				// For [116.4, 39.9] this adds GeoPoint(39900000, 116400000). A trailing odd value
				// is ignored, and a null or empty list leaves no points.
				GeoPoint geopoint = new GeoPoint((int)(points.get(i+1) * 1E6), (int)(points.get(i) * 1E6));
				geoPoints.add(geopoint);
			}
		}
	}
	
	private ArrayList<Point> toScreenPoints(MapView mapView, ArrayList<GeoPoint> points){
		screenPoints = new ArrayList<Point>();
		Projection projection = mapView.getProjection();		
		for (int i = 0; i < points.size(); ++i) {
			Point point = new Point();
			projection.toPixels(points.get(i), point);
			screenPoints.add(point);
		}
		
		return screenPoints;
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		super.draw(canvas, mapView, shadow);
		
		toScreenPoints(mapView, geoPoints);
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(this.color);
		// A zero width makes the outline fully transparent instead of using Android's hairline
		// width. Otherwise an alpha of 0.5 becomes 127.
		if(0 == this.strokeWidth){
			mPaint.setAlpha(0);
		} else {
			mPaint.setStrokeWidth(this.strokeWidth);
			mPaint.setAlpha((int)(this.alpha * 255f));
		}
		mPaint.setStyle(Paint.Style.STROKE);
		
		drawOutline(canvas, screenPoints, mPaint);
		
		// A fillColor of 0 means no fill.
		if(this.fillColor != 0){
			Paint fPaint = new Paint();
			drawFill(canvas, screenPoints, fPaint);
		}
	}
	
	private void drawFill(Canvas canvas, ArrayList<Point> screenPoints, Paint paint){
		if(screenPoints != null && screenPoints.size() > 2){
			paint.setColor(this.fillColor);
			// setAlpha replaces the alpha byte of fillColor, so the fill's opacity comes only from
			// fillAlpha, e.g. 0.25 gives 63.
			paint.setAlpha((int)(this.fillAlpha * 255f));
			Path fillPath = new Path();
			fillPath.moveTo(screenPoints.get(0).x, screenPoints.get(0).y);
			for(int i = 1;i < screenPoints.size();i++){
				fillPath.lineTo(screenPoints.get(i).x, screenPoints.get(i).y);			
			}
			fillPath.close();
			canvas.drawPath(fillPath, paint);
		}
	}
	
	private void drawOutline(Canvas canvas, ArrayList<Point> screenPoints, Paint paint){
		if(screenPoints != null && screenPoints.size() > 2){
			path.reset();
			
			path.moveTo(screenPoints.get(0).x, screenPoints.get(0).y);
			for(int i = 1;i < screenPoints.size();i++){
				path.lineTo(screenPoints.get(i).x, screenPoints.get(i).y);			
			}

			// The last edge back to the first vertex is added before close(). CornerPathEffect(10)
			// then rounds the corners with a 10-pixel radius.
			path.lineTo(screenPoints.get(0).x, screenPoints.get(0).y);
			path.close();
			paint.setPathEffect(new CornerPathEffect(10));
			canvas.drawPath(path, paint);
		}
	}
	
	public void addPoint(double lon, double lat){
		// 100000*10 is 1E6, so latitude 39.9 becomes 39900000. GeoPoint takes latitude first.
		GeoPoint geopoint = new GeoPoint((int)(100000*10* lat), (int)(100000 * 10*lon));
		geoPoints.add(geopoint);
	}
	
	// adds an opaque alpha channel to the given RGB value
	public void setColor(int penColor){
		// For example 0x00FF00 becomes 0xFF00FF00.
		this.color = (penColor + 0xFF000000);
	}
	
	public void setAlpha(float penAlpha){
		this.alpha = penAlpha;
	}
	
	public void setStrokeWidth(float width){
		this.strokeWidth = width;
	}
	
	public void setFillColor(int fillColor){
		this.fillColor = fillColor;
	}
	
	public void setFillAlpha(float fillAlpha){
		this.fillAlpha = fillAlpha;
	}
}
