/*
 * Shows a map page. It creates a BaiduMapView, binds it to the MapPage, makes it this view's only
 * child and places a transparent AbsoluteLayout over it that holds the page's absolutely
 * positioned paragraphs. The constructor runs this through init, attachMapView, addOverlayLayer
 * and addElements in that order, and asLayout exposes the overlay layer rather than the map.
 * handleEvent is a string-keyed dispatcher for script requests; it reads or changes the current
 * map and keeps the page's params in step with it.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.SegmentOverlay;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.adapter.map.RouteResult;
import com.calvolia.lcdui.MapPage;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.script.SearchBridge;
import com.calvolia.lcdui.RouteSearchOptions;
import com.calvolia.util.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MapViewLayout extends BaseView {
	private BaiduMapView mapView;

	private AbsoluteLayout overlayLayout;// overlay's layout!

	/**
	 * Bound to the main looper; handling a message only drops other pending messages with the same
	 * what value.
	 */
	MapHandler handler = new MapHandler(Looper.getMainLooper());

	public MapViewLayout(Context context, Component pageComponent) {
		super(context, pageComponent);

		init(context, pageComponent);
	}

	class MapHandler extends Handler
	{
		MapHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				MapViewLayout.this.handler.removeMessages(msg.what);
			}
		}
	}

	private void init(Context context, Component pageComponent) {
		if (pageComponent instanceof MapPage) {
			// Nothing is added when create returns null or the component is not a MapPage, and
			// overlayLayout then stays null.
			mapView = BaiduMapView.create(MscMain.getActivity(), PlatformUtil2.appSecret);

			if (mapView != null) {
				attachMapView(context, mapView, (MapPage) pageComponent);

				// Clearing first makes the map the only child before the overlay layer goes on
				// top.
				this.removeAllViews();
				this.addView(mapView, new MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, 0, 0, 3));
				mapView.setVisibility(View.VISIBLE);
				mapView.requestFocus();
				// add overlay's layer
				addOverlayLayer(context, pageComponent);
			}
		}
	}

	private void attachMapView(Context context, BaiduMapView map, final MapPage pageComponent) {
		if (map != null) {
			// A view can have only one parent, so a map already attached elsewhere is detached by
			// clearing its old parent. The map's own children, including any earlier overlay
			// layer, are also cleared before it is bound to this page.
			if (map.getParent() != null) {
				ViewGroup vg = (ViewGroup) map.getParent();
				vg.removeAllViews();
			}
			map.removeAllViews();
			map.setInitialized(true);
			map.bindPage(pageComponent, map);
		}
	}

	private void addOverlayLayer(Context context, Component pageComponent) {

		// create overlayLayout by android layout!
		this.overlayLayout = new AbsoluteLayout(context) {

		};

		// transparent background
		overlayLayout.setBackgroundColor(Color.alpha(0));

		// The overlay layer is added inside the map view with wrap-content size, so it exists only
		// when the map does.
		LinearLayout.LayoutParams matchParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (mapView != null) {
			mapView.addView(overlayLayout, matchParent);

			// add the absolutely positioned paragraphs to overlayLayout
			if (pageComponent instanceof MapPage) {
				MapPage pageElement = (MapPage) pageComponent;
				addElements(context, pageElement);
			}
		}
	}

	private void addElements(Context context, MapPage pageElement) {
		Vector<Element> childrenVector = pageElement.getRootChildren();
		for (int i = 0, len = childrenVector.size(); i < len; i++) {
			Element element = (Element) childrenVector.elementAt(i);

			boolean isParagraph = element instanceof Paragraph;
			// Only paragraphs flagged absolute become overlays; all other root children are
			// skipped.
			boolean isOverlay = isParagraph && ((Paragraph) element).absolute;
			if (isParagraph && isOverlay) {
				Paragraph paragraph = (Paragraph) element;

				// percentage position ---> absolute position
				if (paragraph.hasLeft && paragraph.leftPercent != -1) {
					paragraph.startLeftDefault = (int) ((paragraph.leftPercent * DisplayConfig.screenWidth) / 100);
				}
				if (paragraph.hasTop && paragraph.topPercent != -1) {
					paragraph.startTopDefault = (int) ((paragraph.topPercent * DisplayConfig.canvasHeight) / 100);
				}
				// Width and height percentages scale the size computed by ComponentBuilder. The
				// width is cut by the int cast, and the height is passed through Math.ceil.
				if (paragraph.widthIsPercent && paragraph.widthPercent != -1) {
					paragraph.setOuterWidth((int) (ComponentBuilder.computeWidth((Element) paragraph) * paragraph.widthPercent / 100));
				}
				if (paragraph.heightIsPercent && paragraph.heightPercent != -1) {
					paragraph.setOuterHeight((int) Math.ceil(ComponentBuilder.computeHeight(paragraph) * paragraph.heightPercent / 100));
				}

				// A percentage width lays out again at the paragraph's inner width. Otherwise the
				// content gets the screen width minus the paragraph's outer-minus-inner
				// difference, e.g. 480 - (300 - 280) = 460.
				if (paragraph.widthIsPercent && paragraph.widthPercent != -1) {
					paragraph.relayout(paragraph.getInnerWidth());
				} else {
					paragraph.relayout(DisplayConfig.screenWidth - (paragraph.getOuterWidth() - paragraph.getInnerWidth()));
				}
				
				paragraph.setSelected(true);
				// create view by Paragraph object !
				TransparentViewLayout element_View_Layout = new TransparentViewLayout(context, paragraph);
				element_View_Layout.setBackgroundColor(Color.alpha(0));

				// The view is placed at the start position with the paragraph's size after layout,
				// then linked back through setLayout.
				AbsoluteLayout.LayoutParams absoluteLayoutParam = new AbsoluteLayout.LayoutParams(paragraph.getWidth(), paragraph.getHeight(), paragraph.startLeftDefault,
						paragraph.startTopDefault);
				// add paragraph's view to overlay-level layout (AbsoluteLayout)
				overlayLayout.addView(element_View_Layout, absoluteLayoutParam);

				// attach paragraph to view !
				paragraph.setLayout(element_View_Layout);
			}
		}
	}

	/**
	 * The overlay layer, not the map, serves as this page's layout; it is null when no map was
	 * created.
	 */
	@Override
	public AbsoluteLayout asLayout() {
		return overlayLayout;
	}
	
	public Object handleEvent(Callback action, String type, int msgId, Object msgData)
  {
    // Every request needs both a screen and a current map; otherwise it is logged and null is
    // returned.
    if ((getScreen() != null) && (BaiduMapView.getCurrent() != null))
    {
      MapPage pageComponent = (MapPage)getScreen();
      BaiduMapView map = BaiduMapView.getCurrent();
      // Coordinate getters fill params lazily. An empty entry is first set from the map's current
      // value, then the params string is returned, e.g. map.longitude 116.4 is stored and returned
      // as "116.4".
      if (type.equals("longitude")) {
        if (StringUtils.isEmpty((Object) pageComponent.params.get("longitude"))) {
          pageComponent.params.put("longitude", String.valueOf(map.longitude));
        }
        return pageComponent.params.get("longitude");
      }
      if (type.equals("setLongitude")) {
        // Setters move the map using the new value together with the other coordinate from params,
        // then store the new value. They return null at the end, because none of their type
        // strings appear in the second chain below.
        map.updateCoordinates((String)msgData, pageComponent.params.get("latitude"));
        pageComponent.params.put("longitude", (String)msgData);
      }
      else if (type.equals("latitude")) {
        if (StringUtils.isEmpty((Object) pageComponent.params.get("latitude"))) {
          pageComponent.params.put("latitude", String.valueOf(map.latitude));
        }
        return pageComponent.params.get("latitude");
      }
      else if (type.equals("setLatitude")) {
        map.updateCoordinates(pageComponent.params.get("longitude"), (String)msgData);
        pageComponent.params.put("latitude", (String)msgData);
      }
      else if (type.equals("createPosition")) {
        // msgData is a two-string array whose elements are passed to GeoCoord in order.
        return new GeoCoord(((String[])(String[])msgData)[0], ((String[])(String[])msgData)[1]);
      }
      else if (type.equals("drawPosition")) {
        if (msgData != null) {
          GeoCoord geoCoord = (GeoCoord)msgData;
          // The position is stored under its key as the result of toPoiItem and as an item, then
          // its marker is added. It also joins the root layer when one exists.
          pageComponent.resources.put(geoCoord.getKey(), geoCoord.toPoiItem());
          pageComponent.getItems().put(geoCoord.getKey(), geoCoord);
          map.addPositionMarker(geoCoord.getKey());
          if (pageComponent.getRootLayer() != null)
            pageComponent.getRootLayer().addChild(geoCoord);
        }
        
      }
      else if (type.equals("clearPosition")) {
        GeoCoord geoCoord = (GeoCoord)msgData;
        pageComponent.getItems().remove(geoCoord.getKey());
        map.removePositionMarker(geoCoord.getKey());
        if (pageComponent.getRootLayer() != null) {
          pageComponent.getRootLayer().removeItem(geoCoord);
        }
      }
      else if (type.equals("drawRoute"))
      {
        if (msgData != null) {
          RouteResult geoCoord = (RouteResult)msgData;
          // Each route is put into MapPage.instances under its id before addRoute receives that
          // id; clearRoute does the same before removeRoute.
          MapPage.instances.put(geoCoord.getRouteId(), geoCoord);
          map.addRoute(geoCoord.getRouteId());
        }
        
      }
      else if (type.equals("clearRoute")) {
        RouteResult geoCoord = (RouteResult)msgData;
        MapPage.instances.put(geoCoord.getRouteId(), geoCoord);
        map.removeRoute(geoCoord.getRouteId());
      }
      else if (type.equals("snapshot")) {
        // A null snapshot returns null. Otherwise the bitmap is written as PNG to a fixed path,
        // and that path is returned; any exception returns null. The finally block closes the
        // stream on both paths.
        Bitmap localBitmap = map.takeSnapshot();
        if (localBitmap == null)
        {
          return null;
        }
        FileOutputStream out = null;
        try
        {
          out = new FileOutputStream("/sdcard/snapshot.png");
          localBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
          return "/sdcard/snapshot.png";
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return null;
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (IOException localIOException1) {
              localIOException1.printStackTrace();
            }
          }
        }
      }

      // For moveto, the array's first element goes in as longitude and the second as latitude, the
      // same order setLongitude uses.
      if (type.equals("moveto")) {
        map.updateCoordinates(((String[])(String[])msgData)[0], ((String[])(String[])msgData)[1]);
      }
      else if (type.equals("scale")) {
        // Scale and mode are read straight from the map, unlike the coordinate getters; setScale
        // and setMode also record the value in params.
        return map.getScale();
      }
      else if (type.equals("setScale")) {
        map.setScale((String)msgData);
        pageComponent.params.put("scale", (String)msgData);
      }
      else if (type.equals("clearObject")) {
        map.clearObjects(Boolean.valueOf(false));
      }
      else if (type.equals("createSearch")) {
        SearchBridge localBridge = new SearchBridge(new RouteSearchOptions());
        return localBridge;
      }
      else if (type.equals("drawLine")) {
        if (msgData != null)
          map.addLine((SegmentOverlay)msgData);
      }
      else if (type.equals("drawCircle")) {
        if (msgData != null)
          map.addCircle((CircleOverlay)msgData);
      }
      else if (type.equals("clearLine")) {
        if (msgData != null)
          map.removeLine((SegmentOverlay)msgData);
      }
      else if (type.equals("clearCircle")) {
        if (msgData != null)
          map.removeCircle((CircleOverlay)msgData);
      }
      else if (type.equals("setshowlocation")) {
        if (msgData != null) {
          // Boolean.valueOf gives true only for "true" in any letter case, so any other string
          // hides the location.
          pageComponent.setShowLocation(Boolean.valueOf((String)msgData).booleanValue());
          map.setLocationVisible(pageComponent.getShowLocation());
        }
        
      }
      else if (type.equals("showlocation")) {
        return pageComponent.getShowLocation();
      }
      else if (type.equals("setClick")) {
        // Expects a Boolean and returns the state read back from the page.
        pageComponent.setReady(((Boolean)msgData).booleanValue());
        return pageComponent.isReady();
      }
      else if (type.equals("mode")) {
        return map.getMode();
      }
      else if (type.equals("setMode")) {
        map.setMode((String)msgData);
        pageComponent.params.put("mode", (String)msgData);
      }
      else if (type.equals("drawOverlay")) {
        // Overlays are added or removed only when msgData is an Overlay; other values are ignored.
        if ((msgData != null) && ((msgData instanceof Overlay))) {
          map.addOverlay((Overlay)msgData);
        }
      }
      else if ((type.equals("clearOverlay")) && 
        (msgData != null) && ((msgData instanceof Overlay))) {
        map.removeOverlay((Overlay)msgData);
      }
      
    }
    else
    {
      MscLogger.log("DHMapViewLayout", "HandleEvent return null because Frame_MapView or DHMapView is null ");
    }
    
    // Setters, unmatched types and the no-map case all end here with null.
    return null;
  }
}
