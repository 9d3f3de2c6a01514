// Stand-in for com.baidu.mapapi.MKSearchListener of the legacy Baidu Map SDK.
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetPoiDetailSearchResult(int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetRGCShareUrlResult(String shareUrl, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);
}
