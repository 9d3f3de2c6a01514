/*
 * Draws an open, rounded-corner line through a list of geographic points on the map. Points are
 * copied from PoiItems, set from a flat longitude/latitude list or appended one by one, and stored
 * in millionths of a degree. Each draw projects them into the screenPoints field, then strokes a
 * path through them in order without closing it. At least two points are needed for anything to
 * appear.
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

public class PolylineOverlay extends Overlay{

	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<Point> screenPoints;
	private int color = ColorPalette.defaultColor;
	private float alpha = 1f;
	private float strokeWidth = 5f;
	Path path;
	
	public PolylineOverlay(ArrayList<PoiItem> poiItems){
		path = new Path();
		geoPoints = new ArrayList<GeoPoint>();
		if(poiItems != null && poiItems.size() > 0){
			for(int i = 0; i < poiItems.size(); ++i) {
				PoiItem poi = poiItems.get(i);
				GeoPoint geopoint = poi.getPoint();		
				// Storing a copy keeps later edits to the PoiItem's point from moving the line.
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
				// Pairs are longitude then latitude: [121.47, 31.23] adds GeoPoint(31230000,
				// 121470000). A trailing odd value is skipped, and a null or empty list leaves no
				// points.
				GeoPoint geopoint = new GeoPoint((int)(points.get(i+1) * 1E6), (int)(points.get(i) * 1E6));
				geoPoints.add(geopoint);
			}
		}
	}
	
	private ArrayList<Point> toScreenPoints(MapView mapView, ArrayList<GeoPoint> points){
		screenPoints = new ArrayList<Point>();
		Projection projection = mapView.getProjection();		
		// A null projection or an empty list leaves screenPoints empty, which drawPath then skips.
		if(points != null && projection != null && points.size() > 0){
			for (int i = 0; i < points.size(); ++i) {
				Point point = new Point();
				projection.toPixels(points.get(i), point);
				screenPoints.add(point);
			}	
		}
		return screenPoints;
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		super.draw(canvas, mapView, shadow);
		
		toScreenPoints(mapView, geoPoints);
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(this.color);
		// A zero width hides the line by setting alpha 0. Otherwise an alpha of 1 gives 255 and
		// 0.5 gives 127.
		if(0 == this.strokeWidth){
			mPaint.setAlpha(0);
		} else {
			mPaint.setStrokeWidth(this.strokeWidth);
			mPaint.setAlpha((int)(this.alpha * 255f));
		}
		mPaint.setStyle(Paint.Style.STROKE);
		
		drawPath(canvas, screenPoints, mPaint);
	}
	
	private void drawPath(Canvas canvas, ArrayList<Point> screenPoints, Paint paint){
		if(screenPoints != null && screenPoints.size() >= 2){
			// The shared path is cleared so that segments from the previous draw are not stroked
			// again.
			path.reset();
			path.moveTo(screenPoints.get(0).x, screenPoints.get(0).y);
			for(int i = 1;i < screenPoints.size();i++){
				path.lineTo(screenPoints.get(i).x, screenPoints.get(i).y);			
			}
			paint.setPathEffect(new CornerPathEffect(10));
			canvas.drawPath(path, paint);
		}
	}
	
	public void addPoint(double lon,double lat){
		// Latitude goes first, as GeoPoint expects, e.g. lon 116.4 and lat 39.9 give
		// GeoPoint(39900000, 116400000).
		GeoPoint geopoint = new GeoPoint((int)(lat *1E6), (int)(lon *1E6));
		geoPoints.add(geopoint);
	}
	
	// adds an opaque alpha channel to the given RGB value
	public void setColor(int penColor){
		this.color = (penColor + 0xFF000000);
	}
	
	public void setAlpha(float penAlpha){
		this.alpha = penAlpha;
	}
	
	public void setStrokeWidth(float width){
		this.strokeWidth = width;
	}
}
