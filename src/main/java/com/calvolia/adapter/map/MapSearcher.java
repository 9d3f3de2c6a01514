/*
 * Runs map searches through an MKSearch and reports their results: keyword POIs in a city, POIs
 * near a point, walking, driving or transit routes, and reverse geocoding. handleCommand picks the
 * search from a command name, stores the SearchBridge found in the parameter array, and calls a
 * search method. That method replaces the shared results object, starts the search and returns the
 * still-unfilled object at once. The listener registered in the constructor later fills whatever
 * results object is current and calls ScriptBridge.invokeAsync with target and callback, so both
 * must be set before a search completes.
 */
package com.calvolia.adapter.map;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.location.GpsManager;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.net2.Callback;
import com.calvolia.script.PositionObject;
import com.calvolia.script.RouteObject;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.SearchBridge;
import com.google.a.b.b_2;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

public class MapSearcher{
	
	private MKSearch search = new MKSearch();
	private SearchBridge callback;
	/**
	 * Handed back by each search method. The listener passes each converted plan or POI to it
	 * through a(index, object) after the search completes.
	 */
	public b_2 results;
	/**
	 * Passed first to every ScriptBridge.invokeAsync call. No code in this class assigns it, so it
	 * must be set from outside before results arrive.
	 */
	public Object target;

	public MapSearcher(){
	    // The listener is bound to the shared map manager from BaiduMapView, so that manager must
	    // exist first. The empty callbacks ignore those result kinds.
	    search.init(BaiduMapView.sharedMapManager, new MKSearchListener(){
			public void onGetPoiDetailSearchResult(int type, int error)
			{
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error)
			{
				try{
					MscLogger.log("MapSearch","搜索到自驾线路结果："+result);
					if(result != null){
						for(int plannumber = 0; plannumber < result.getNumPlan(); plannumber++){
							for(int i = 0; i < result.getPlan(plannumber).getNumRoutes(); ++i) {
								RouteResult icache = new RouteResult(result.getPlan(plannumber));
								// Mode "2" matches the driving code that searchRoute accepts, so a
								// route object carries how it was searched.
								icache.setMode("2");
								RouteObject route = new RouteObject(icache);
								results.a(plannumber, route);
							}
						}
					}else{
						MscLogger.log("MapSearch",":没有搜索到自驾线路,MKDrivingRouteResult对象为空");
					}
				}catch(Exception e){
					e.printStackTrace();
					MscLogger.logAtLevel("MapSearch",":自驾线路的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
				// This call sits after the try/catch, so it runs even when the result was null or
				// reading it threw.
				ScriptBridge.invokeAsync(target, callback, 18, null, true);
			}

			public void onGetTransitRouteResult(MKTransitRouteResult result, int error)
			{
				try{
					MscLogger.log("MapSearch","搜索到公交线路结果:"+result);
					if(result != null){
						for(int plannumber = 0; plannumber < result.getNumPlan(); plannumber++){
							RouteResult icache = new RouteResult(result.getPlan(plannumber));
							// Transit plans are tagged "3" and stored one per plan index.
							icache.setMode("3");
							RouteObject route = new RouteObject(icache);
							results.a(plannumber, route);
						}
					}else{
						MscLogger.log("MapSearch",":没有搜索到公交线路,MKTransitRouteResult对象为空");
					}
					ScriptBridge.invokeAsync(target, callback, 18, null, true);
				}catch(Exception e){
					e.printStackTrace();
					MscLogger.logAtLevel("MapSearch",":公交线路的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error)
			{
				try{
					MscLogger.log("MapSearch","搜索到步行路线结果:"+result);
					if(result != null){
						for(int plannumber = 0; plannumber < result.getNumPlan(); plannumber++){
							for(int i = 0; i < result.getPlan(plannumber).getNumRoutes(); ++i) {
								RouteResult icache = new RouteResult(result.getPlan(plannumber));
								// Walking plans are tagged "1", the walking code in searchRoute.
								icache.setMode("1");
								RouteObject route = new RouteObject(icache);
								results.a(plannumber, route);
							}
						}
					}
					else{
						MscLogger.log("MapSearch",":没有搜索到步行路线,MKWalkingRouteResult对象为空");
					}
					ScriptBridge.invokeAsync(target, callback, 18, null, true);
				}catch(Exception e){
					e.printStackTrace();
					MscLogger.logAtLevel("MapSearch",":步行线路的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
			}
			
			// Answers reverseGeocode. Only the address text is kept, through GpsManager, and no
			// ScriptBridge call is made.
			public void onGetAddrResult(MKAddrInfo result, int error){
				if (result != null) {
					GpsManager.setAddress(result.strAddr);
				}
			}
			
			public void onGetPoiResult(MKPoiResult result, int type, int error)
			{
				try{
					MscLogger.log("MapSearch","搜索到点结果:"+result);
					if(result != null){
						ArrayList<MKPoiInfo> allPoi = result.getAllPoi();
						if(allPoi != null){
							for(int i=0;i<allPoi.size();i++){
								MKPoiInfo poi = allPoi.get(i);
								// Coordinates arrive in millionths of a degree. Dividing by the
								// float 1E6f gives degrees, e.g. 39915000 becomes about 39.915,
								// which is then turned into text.
								String lat = poi.pt.getLatitudeE6()/1E6f + "";
								String lng = poi.pt.getLongitudeE6()/1E6f + "";
								// GeoCoord takes longitude first, then latitude.
								GeoCoord geocoord = new GeoCoord( lng,lat);
								geocoord.setName(poi.name);
								geocoord.setAddress(poi.address);
								geocoord.setPhone(poi.phoneNum);
								results.a(i,new PositionObject(geocoord));
							}
						}else{
							MscLogger.log("MapSearch","没有搜索到点,MKPoiResult对象为空");
						}
						
					}
					// A null result or a null POI list still reaches this call, with nothing
					// passed to results.
					ScriptBridge.invokeAsync(target, callback, 18, null, true);
				}catch(Exception e){
					e.printStackTrace();
					MscLogger.logAtLevel("MapSearch",":点的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError)
			{
			}
			
			public void onGetRGCShareUrlResult(String shareUrl, int error)
			{
				
			}
			
			public void onGetSuggestionResult(MKSuggestionResult result, int iError)
			{
			}
	    });
	}
	
	/**
	 * The results object is returned before onGetPoiResult fills it.
	 */
	public b_2 searchPoi(String s_city, String s_poi){
		results = new b_2();
		search.poiSearchInCity(s_city, s_poi);		
		return results;
	}
	
	public int reverseGeocode(Location location){
		// -1 means nothing was sent because location or search was null. Any other value is what
		// MKSearch.reverseGeocode returned, and the address arrives later in onGetAddrResult.
		int flag = -1;
		if(location != null && search != null){
			if(BaiduMapView.sharedMapManager != null){
				BaiduMapView.sharedMapManager.start();
			}
			// Degrees are scaled to millionths and truncated by the int cast, e.g. latitude
			// 31.2304 gives 31230400.
			GeoPoint gpsPoint = new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			flag = search.reverseGeocode(gpsPoint);
		}
		return flag;
	}
	
	// transtype: "1" walking, "2" driving, "3" transit
	public b_2 searchRoute(GeoCoord start,GeoCoord end,String transtype,String citys){
		// An unknown transtype starts no search and returns this object unfilled. A null start or
		// end leaves that node without a point.
		results = new b_2();
		// A coordinate string that Double.parseDouble rejects throws here. The error is printed
		// and the unfilled results are still returned.
		try{
			MKPlanNode stNode = new MKPlanNode();
			MKPlanNode enNode = new MKPlanNode();
			if(start != null){
				GeoPoint startPoint = new GeoPoint((int)(Double.parseDouble(start.getLatitude()) * 1e6),(int)(Double.parseDouble(start.getLongitude()) * 1e6));
				stNode.pt = startPoint;
			}
			if(end != null){
				GeoPoint endPoint = new GeoPoint((int)(Double.parseDouble(end.getLatitude()) * 1e6),(int)(Double.parseDouble(end.getLongitude()) * 1e6));
				enNode.pt = endPoint;
			}
			if(StringUtils.isEqual(transtype, "1")){
				search.walkingSearch(null, stNode, null, enNode);
			}else if(StringUtils.isEqual(transtype, "2")){
				search.drivingSearch(null, stNode, null, enNode);
			}else if(StringUtils.isEqual(transtype, "3")){
				// Only transit uses citys; walking and driving pass null for both cities.
				search.transitSearch(citys, stNode, enNode);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return results;
	}
	
	public b_2 searchPoiNearby(PositionObject pos,String s_radius, String s_poi, String s_pagecount){
		results = new b_2();
		// pos.delegate must be a GeoCoord with numeric coordinate text. A failure here is not
		// caught and reaches the caller after results has already been replaced.
		GeoPoint gpsPoint = new GeoPoint(
				(int) (Double.parseDouble((((GeoCoord)pos.delegate).getLatitude())) * 1E6),
					(int) (Double.parseDouble((((GeoCoord)pos.delegate).getLongitude())) * 1E6));
		// The radius comes from s_radius, with 0 as the default given to parseInt.
		search.poiSearchNearBy(s_poi, gpsPoint,StringUtils.parseInt(s_radius, 0));		
		return results;
	}
	
	/**
	 * parameters must be an Object[]. For searchPosition, slots 0 to 2 hold the keyword, city and
	 * bridge. For searchRoute, slots 0 to 4 hold start, end, transtype, city and bridge. For
	 * searchPositionInRegion, slots 0 to 4 hold the center, radius, keyword, page count and
	 * bridge. When the bridge slot is not a SearchBridge the previous callback stays. An unknown
	 * command does nothing.
	 */
	public void handleCommand(Callback callback, String sn, int encode, Object parameters){
		if(sn.equals("searchPosition")){
			if(((Object[])parameters)[2] instanceof SearchBridge){
				this.callback = (SearchBridge)((Object[])parameters)[2];
		    }
			searchPoi((String)((Object[])parameters)[1],(String)((Object[])parameters)[0]);
		}else if(sn.equals("searchRoute")){
			if(((Object[])parameters)[4] instanceof SearchBridge){
				this.callback = (SearchBridge)((Object[])parameters)[4];
			}
			// Unless both ends are PositionObjects no search starts, so no listener call follows.
			if(((Object[])parameters)[0] instanceof PositionObject && ((Object[])parameters)[1] instanceof PositionObject){
				PositionObject startpos = (PositionObject)((Object[])parameters)[0];
				PositionObject endpos = (PositionObject)((Object[])parameters)[1];
				searchRoute((GeoCoord)startpos.delegate, (GeoCoord)endpos.delegate, (String)((Object[])parameters)[2], (String)((Object[])parameters)[3]);
			}
		} else if(sn.equals("searchPositionInRegion")) {
			if(((Object[])parameters)[4] instanceof SearchBridge){
				this.callback = (SearchBridge)((Object[])parameters)[4];
			}
			if(((Object[])parameters)[0] instanceof PositionObject){
				PositionObject centerpos = (PositionObject)((Object[])parameters)[0];
				searchPoiNearby(centerpos, (String)((Object[])parameters)[1], (String)((Object[])parameters)[2], (String)((Object[])parameters)[3]);
			}
		}
	}
}
