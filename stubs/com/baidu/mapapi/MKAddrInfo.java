// Stand-in for com.baidu.mapapi.MKAddrInfo of the legacy Baidu Map SDK: a reverse-geocoded address.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
}
