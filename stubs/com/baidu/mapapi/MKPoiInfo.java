// Stand-in for com.baidu.mapapi.MKPoiInfo of the legacy Baidu Map SDK: one place found.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public GeoPoint pt;
}
