/*
 * Wraps a map polygon overlay so script code can build and style it. The prototype ties each
 * script name to a numeric code, and evalNative switches on that code to read or write stroke
 * colour, stroke opacity, line width, fill colour, fill opacity and the point list. Code 530000
 * builds the PolygonOverlay from PositionObject entries. Most writers then call methods on that
 * overlay, so 530000 has to run before them. The style fields hold the last accepted values, so
 * the readers answer without asking the overlay, and any code not listed falls through to the
 * superclass.
 */
package com.calvolia.script;

import java.util.ArrayList;

import com.calvolia.adapter.map.PolygonOverlay;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.util.StringUtils;

public class PolygonObject extends com.google.a.b.g{

	/**
	 * Only the reader codes (odd numbers) are registered here; the even codes just above each one
	 * are handled in evalNative as the matching writers, and setPath and addPoint carry 1 and 2
	 * where the style names carry -1.
	 */
	public final static com.google.a.b.g polygonProto = new com.google.a.b.g(com.google.a.b.g.OBJECT_PROTOTYPE)
	  .addNative("strokeStyle", 530001, -1)
	  .addNative("strokeOpacity", 530003, -1)
	  .addNative("lineWidth", 530005, -1)
	  .addNative("setPath", 530007, 1)
	  .addNative("addPoint", 530008, 2)
	  .addNative("fillStyle", 530009, -1)
	  .addNative("fillOpacity", 530011, -1);
	
	/**
	 * Stays null until code 530000 runs; getPolygon returns it as is, so callers can get null.
	 */
	com.calvolia.adapter.map.PolygonOverlay polygon;
	
	public PolygonOverlay getPolygon() {

		return polygon;
	}

	/**
	 * These defaults are what the readers return before any write; fillStyle starts as an empty
	 * string, not a colour.
	 */
	private String strokeStyle = "#000000";
	private double strokeOpacity = 1.0;
	private String fillStyle = "";
	private double fillOpacity = 1.0;
	private double lineWidth = 5.0;
	
	public PolygonObject(){
		super(polygonProto);
	}
	
	public String toString(){return "[object Polygon]";}
	
	public void evalNative(int int0, com.google.a.b.b_2 c0, int int1, int int2){
		switch(int0){
			case 530000: {
				// Only PositionObject entries are kept, so an array of three items where one is a
				// plain number gives a two-point overlay, and a non-array argument gives an empty
				// one.
				Object obj = c0.e(int1 + 2);
				ArrayList<com.calvolia.adapter.map.PoiItem> list = new ArrayList<com.calvolia.adapter.map.PoiItem>();
				if(obj instanceof com.google.a.b.b_2) {
					com.google.a.b.b_2 mm = (com.google.a.b.b_2) obj;
					for(int i = 0; i < mm.a(); i++) {
						Object point1 = mm.e(i);
						if(point1 instanceof PositionObject) {
							// The cast assumes the position's delegate is a GeoCoord, as code
							// 320000 in PositionObject creates.
							list.add(((GeoCoord)((PositionObject)point1).delegate).toPoiItem());
						}
					}
				}
				polygon = new PolygonOverlay(list);
			}
			break;
			case 530001: {
				c0.a(int1, strokeStyle);
			}
			break;
			case 530002: {
				// Colour writes are ignored until the overlay exists, and a string not starting
				// with "#" or "0x" is dropped, so writing "red" leaves strokeStyle at "#000000".
				if(this.polygon != null) {
					String str = c0.f(int1);
					if(str != null && (str.startsWith("#") || str.startsWith("0x"))) {
						int color = StringUtils.parseColor(str);
						polygon.setColor(color);
						strokeStyle = str;
					}
				}
			}
			break;
			case 530003: {
				c0.a(int1, Double.valueOf(strokeOpacity));
			}
			break;
			case 530004: {
				double dd = c0.d(int1);
				// Only values from 0 to 1 are kept; 1.5 or -0.2 leave both the field and the
				// overlay alpha unchanged.
				if(dd != Double.NaN && dd >= 0 && dd <= 1) {
					strokeOpacity = dd;
					polygon.setAlpha((float) strokeOpacity);
				}
			}
			break;
			case 530005: {
				c0.a(int1, Double.valueOf(this.lineWidth));
			}
			break;
			case 530006:  {
				double lw = c0.d(int1);
				// Negative widths are ignored, while zero is accepted and passed to the overlay.
				if(lw != Double.NaN && lw >= 0) {
					this.lineWidth = lw;
					polygon.setStrokeWidth((float) this.lineWidth);
				}
			}
			break;
			case 530007: {
				Object obj = c0.e(int1 + 2);
				ArrayList<Double> list = new ArrayList<Double>();
				if(obj instanceof com.google.a.b.b_2) {
					com.google.a.b.b_2 mm = (com.google.a.b.b_2) obj;
					for(int i = 0; i < mm.a(); i++) {
						Object point1 = mm.e(i);
						// The path is a flat array of pairs, with longitude at even indexes and
						// latitude at odd ones. Non-numbers, NaN and out-of-range values each
						// become 0.0 rather than being dropped, so the pairs stay aligned: [200,
						// 45, 10, 95] becomes [0.0, 45.0, 10.0, 0.0].
						if(point1 instanceof Double && !Double.isNaN((Double)point1)) {
						    if(point1 instanceof Double && (Double)point1 != Double.NaN) {
								if(i%2 != 0){ // check lat
									if((Double)point1 < -90 || (Double)point1 > 90) { // lat illegal
										list.add(0.0);
									} else {// lat legal
								  		list.add((Double) point1);
									}
								} else if(i%2 == 0){ // check lng
									if((Double)point1 < -180 || (Double)point1 > 180) { // lng illegal
										list.add(0.0);
									} else {// lng legal
								  		list.add((Double) point1);
									}
								}
							}
						}else{
							list.add(0.0);
						}
					}
				}
				polygon.setPoints(list);
			}
			break;
			case 530008: {
				// Longitude comes before latitude in the arguments; an invalid value is replaced
				// by 0.0, so addPoint(190, 30) adds (0.0, 30.0).
				double lng = c0.d(int1 + 2);
				double lat = c0.d(int1 + 3);
				if(Double.isNaN(lng) || lng < -180 || lng > 180) {
					lng = 0.0;
				}
				if(Double.isNaN(lat) || lat < -90 || lat > 90) {
					lat = 0.0;
				}
				polygon.addPoint(lng, lat);
			}
			break;
			case 530009: {
				c0.a(int1, fillStyle);
			}
			break;
			case 530010: {
				if(this.polygon != null) {
					String str = c0.f(int1);
					if(str != null && (str.startsWith("#") || str.startsWith("0x"))) {
						int color = StringUtils.parseColor(str);
						polygon.setFillColor(color);
						fillStyle = str;
					}
				}
			}
			break;
			case 530011: {
				c0.a(int1, Double.valueOf(fillOpacity));
			}
			break;
			case 530012: {
				double fo = c0.d(int1);
				if(fo != Double.NaN && fo >= 0 && fo <= 1) {
					fillOpacity = fo;
					polygon.setFillAlpha((float) fillOpacity);
				}
			}
			break;
			default:{
				super.evalNative(int0, c0, int1, int2);
			}
		}
	}
}
