package com.calvolia.arcgis;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.adapter.dhs.DHS_ArcGis;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.config2.Strings;
import com.calvolia.util.StringUtils;

/**
 * The ArcGIS map page started by ArcGisMap.start: a map centred on the given point (or on the GPS
 * position when is_need_open_gps), where a tap marks the event place and the button reports it as
 * (longitude, latitude, province, district) through DHS_ArcGis.callbackArcGis. Without the ArcGIS
 * runtime the map has no server layers and no address lookup, so province and district stay "".
 */
public class MapArcGis extends Activity {
	private MapView map;
	private GeoPoint chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lon = getIntent().getStringExtra(DHS_ArcGis.LONGITUDE_KEY);
		String lat = getIntent().getStringExtra(DHS_ArcGis.MLATITUDE_KEY);
		if (getIntent().getBooleanExtra(DHS_ArcGis.IS_NEED_OPEN_GPS_KEY, false) && StringUtils.isEmpty(lon)) {
			Object gpsLon = GpsManager.handleCommand(null, "longitude");
			Object gpsLat = GpsManager.handleCommand(null, "latitude");
			lon = gpsLon == null ? null : gpsLon.toString();
			lat = gpsLat == null ? null : gpsLat.toString();
		}
		map = new MapView(this);
		map.setCenter(new GeoPoint((int) (StringUtils.parseDouble(lat, 0.0) * 1e6), (int) (StringUtils.parseDouble(lon, 0.0) * 1e6)));
		map.setZoom(15);
		if (!StringUtils.isEmpty(lon) && !StringUtils.isEmpty(lat)) {
			chosen = map.getMapCenter();
		}
		map.getOverlays().add(new Overlay() {
			@Override
			public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				if (chosen != null) {
					Point p = mapView.getProjection().toPixels(chosen, null);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(0xFFE03020);
					canvas.drawCircle(p.x, p.y, 10, paint);
				}
			}
		});
		map.setOnTouchListener(new View.OnTouchListener() {
			private final int slop = ViewConfiguration.get(MapArcGis.this).getScaledTouchSlop();
			private float downX, downY;
			private boolean tap;

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
					tap = true;
				} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
					tap = false;
				} else if (action == MotionEvent.ACTION_MOVE
						&& (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
					tap = false;
				} else if (action == MotionEvent.ACTION_UP && tap) {
					chosen = map.getProjection().fromPixels((int) event.getX(), (int) event.getY());
					map.invalidate();
				}
				// The map gets every event, so it can pan, and the gesture stays with this listener.
				v.onTouchEvent(event);
				return true;
			}
		});
		FrameLayout root = new FrameLayout(this);
		root.addView(map);
		Button done = new Button(this);
		done.setText(Strings.confirmButton);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (chosen != null) {
					DHS_ArcGis.callbackArcGis(chosen.getLongitudeE6() / 1e6, chosen.getLatitudeE6() / 1e6, "", "");
				}
				finish();
			}
		});
		root.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
		setContentView(root);
	}
}
