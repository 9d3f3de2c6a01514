// Stand-in for com.baidu.mapapi.MKPlanNode of the legacy Baidu Map SDK: a route end.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
