// Stand-in for com.baidu.mapapi.OverlayItem of the legacy Baidu Map SDK: a marker at a point.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String itemTitle;
	private final String itemSnippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		itemTitle = title;
		itemSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return itemTitle;
	}

	public String getSnippet() {
		return itemSnippet;
	}

	/** The marker drawable, bounds relative to the point; null for none. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public Drawable getMarker() {
		return marker;
	}
}
