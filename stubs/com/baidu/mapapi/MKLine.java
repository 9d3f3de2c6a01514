// Stand-in for com.baidu.mapapi.MKLine of the legacy Baidu Map SDK: one bus or metro ride.
package com.baidu.mapapi;

public class MKLine {
	private final String title;
	private final int viaStops;
	private final MKPoiInfo on;
	private final MKPoiInfo off;

	public MKLine(String title, int viaStops, MKPoiInfo on, MKPoiInfo off) {
		this.title = title;
		this.viaStops = viaStops;
		this.on = on;
		this.off = off;
	}

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return viaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return on;
	}

	public MKPoiInfo getGetOffStop() {
		return off;
	}
}
