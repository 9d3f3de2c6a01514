// Stand-in for com.baidu.mapapi.MKGeneralListener of the legacy Baidu Map SDK.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
