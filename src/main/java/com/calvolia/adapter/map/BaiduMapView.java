package com.calvolia.adapter.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.MapPage;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The map of a map page: centre, scale and mode from the page's params, the page's position
 * markers, routes, lines, circles and other overlays, and the device's own location when shown.
 */
public class BaiduMapView extends MapView {
	/** The map manager shared by the map views, the location and the searches. */
	public static BMapManager sharedMapManager;
	/** Every created map view, redrawn when the page switcher changes pages. */
	public static Vector<View> views = new Vector<View>();
	private static BaiduMapView current;

	public double longitude;
	public double latitude;
	private boolean initialized;
	private boolean locationVisible;
	private String mode = "";
	private View dialogView;
	private MapPage page;
	private final Hashtable<String, PoiItem> markers = new Hashtable<String, PoiItem>();
	private final Hashtable<String, Overlay> routes = new Hashtable<String, Overlay>();

	private BaiduMapView(Activity activity) {
		super(activity);
	}

	/** Starts the shared map manager with the app's map key, once. */
	public static void init() {
		if (sharedMapManager == null) {
			sharedMapManager = new BMapManager(PlatformUtil2.context);
			sharedMapManager.init(PlatformUtil2.appSecret, new MKGeneralListener() {
				public void onGetNetworkState(int error) {
					MscLogger.logMessage("BaiduMapView: map service unreachable, error " + error);
				}

				public void onGetPermissionState(int error) {
					MscLogger.logMessage("BaiduMapView: map key refused, error " + error);
				}
			});
		}
		sharedMapManager.start();
	}

	/** A new map view, which becomes the current one; key is the map key (the manager's own). */
	public static BaiduMapView create(Activity activity, String key) {
		init();
		current = new BaiduMapView(activity);
		views.add(current);
		return current;
	}

	public static BaiduMapView getCurrent() {
		return current;
	}

	/** Shows a dialog's full-size, transparent view above the map, in place of one shown before. */
	public void show(View container, DialogPanel dialog) {
		release();
		dialogView = container;
		addView(container, new MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, 0, 0, 3));
		container.requestFocus();
	}

	/** Takes the dialog view shown by show off the map. */
	public void release() {
		if (dialogView != null) {
			removeView(dialogView);
			dialogView = null;
		}
	}

	public void setInitialized(boolean value) {
		initialized = value;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Shows the page on map: its centre, scale, mode, location flag and position markers. */
	public void bindPage(MapPage mapPage, BaiduMapView map) {
		map.page = mapPage;
		map.markers.clear();
		map.getItems().clear();
		map.updateCoordinates(mapPage.params.get("longitude"), mapPage.params.get("latitude"));
		if (mapPage.params.get("scale") != null) {
			map.setScale(mapPage.params.get("scale"));
		}
		if (mapPage.mode != null) {
			map.setMode(mapPage.mode);
		}
		for (String key : mapPage.resources.keySet()) {
			map.addPositionMarker(key);
		}
		map.setLocationVisible(mapPage.getShowLocation());
	}

	/** Centres the map on the point; a missing or bad value keeps that coordinate. */
	public void updateCoordinates(String lon, String lat) {
		longitude = StringUtils.parseDouble(lon, longitude);
		latitude = StringUtils.parseDouble(lat, latitude);
		setCenter(new GeoPoint(PoiItem.toE6Latitude(latitude), PoiItem.toE6Longitude(longitude)));
	}

	/** Shows the page's marker stored under key. */
	public void addPositionMarker(String key) {
		PoiItem item = page == null || key == null ? null : page.resources.get(key);
		if (item != null) {
			removePositionMarker(key);
			markers.put(key, item);
			getItems().add(item);
			postInvalidate();
		}
	}

	public void removePositionMarker(String key) {
		PoiItem item = key == null ? null : markers.remove(key);
		if (item != null) {
			getItems().remove(item);
			postInvalidate();
		}
	}

	/** Draws the route stored in MapPage.instances under key as a line through its points. */
	public void addRoute(String key) {
		RouteResult route = key == null ? null : MapPage.instances.get(key);
		if (route == null) {
			return;
		}
		PolylineOverlay line = new PolylineOverlay(null);
		Object plan = route.getPlan();
		if (plan instanceof MKRoute) {
			addRoutePoints(line, (MKRoute) plan);
		} else if (plan instanceof MKTransitRoutePlan) {
			MKTransitRoutePlan transit = (MKTransitRoutePlan) plan;
			for (int i = 0; i < Math.max(transit.getNumRoute(), transit.getNumLines()); i++) {
				if (i < transit.getNumRoute()) {
					addRoutePoints(line, transit.getRoute(i));
				}
				if (i < transit.getNumLines()) {
					MKLine ride = transit.getLine(i);
					addStop(line, ride.getGetOnStop());
					addStop(line, ride.getGetOffStop());
				}
			}
		}
		removeRoute(key);
		routes.put(key, line);
		addOverlay(line);
	}

	private static void addRoutePoints(PolylineOverlay line, MKRoute route) {
		if (route != null) {
			for (ArrayList<GeoPoint> part : route.getArrayPoints()) {
				for (GeoPoint p : part) {
					line.addPoint(p.getLongitudeE6() / 1e6, p.getLatitudeE6() / 1e6);
				}
			}
		}
	}

	private static void addStop(PolylineOverlay line, MKPoiInfo stop) {
		if (stop != null && stop.pt != null) {
			line.addPoint(stop.pt.getLongitudeE6() / 1e6, stop.pt.getLatitudeE6() / 1e6);
		}
	}

	public void removeRoute(String key) {
		Overlay line = key == null ? null : routes.remove(key);
		if (line != null) {
			removeOverlay(line);
		}
	}

	public void addLine(SegmentOverlay line) {
		addOverlay(line);
	}

	public void removeLine(SegmentOverlay line) {
		removeOverlay(line);
	}

	public void addCircle(CircleOverlay circle) {
		addOverlay(circle);
	}

	public void removeCircle(CircleOverlay circle) {
		removeOverlay(circle);
	}

	public void addOverlay(Overlay overlay) {
		if (!getOverlays().contains(overlay)) {
			getOverlays().add(overlay);
		}
		postInvalidate();
	}

	public void removeOverlay(Overlay overlay) {
		getOverlays().remove(overlay);
		postInvalidate();
	}

	/** Removes the overlays and routes, and the position markers too unless keepPositions. */
	public void clearObjects(Boolean keepPositions) {
		getOverlays().clear();
		routes.clear();
		if (!keepPositions.booleanValue()) {
			markers.clear();
			getItems().clear();
		}
		postInvalidate();
	}

	/** The zoom level. */
	public int getScale() {
		return getZoomLevel();
	}

	public void setScale(String level) {
		setZoom(StringUtils.parseInt(level, getZoomLevel()));
	}

	public String getMode() {
		return mode;
	}

	/** The map mode named by the page (e.g. "normal", "satellite"); the ground is drawn alike. */
	public void setMode(String value) {
		mode = value == null ? "" : value;
		postInvalidate();
	}

	public void setLocationVisible(boolean visible) {
		locationVisible = visible;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (locationVisible) {
			Object lon = GpsManager.handleCommand(null, "longitude");
			Object lat = GpsManager.handleCommand(null, "latitude");
			if (lon != null && lat != null) {
				GeoPoint here = new GeoPoint(PoiItem.toE6Latitude(StringUtils.parseDouble((String) lat, 0.0)),
						PoiItem.toE6Longitude(StringUtils.parseDouble((String) lon, 0.0)));
				Point p = getProjection().toPixels(here, null);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(0xFF2080FF);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}
	}

	/** The map as drawn now, or null before it has a size. */
	public Bitmap takeSnapshot() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Drops the map's objects and forgets it. */
	public void dispose() {
		clearObjects(Boolean.FALSE);
		page = null;
		views.remove(this);
		if (current == this) {
			current = null;
		}
	}
}
