// Stand-in for com.baidu.mapapi.MapView of the legacy Baidu Map SDK (a vendor download served by
// no registry). Without the map service it draws no tiles: a plain ground, then its overlays and
// markers; its children fill it.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE4));
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Markers drawn above the overlays. */
	public List<OverlayItem> getItems() {
		return items;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		postInvalidate();
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Zoom 3 (world) to 19 (street). */
	public void setZoom(int level) {
		zoom = Math.max(3, Math.min(19, level));
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		measureChildren(widthSpec, heightSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, false);
		}
		Point p = new Point();
		for (OverlayItem item : new ArrayList<OverlayItem>(items)) {
			Drawable marker = item.getMarker();
			if (marker != null) {
				projection.toPixels(item.getPoint(), p);
				canvas.save();
				canvas.translate(p.x, p.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
