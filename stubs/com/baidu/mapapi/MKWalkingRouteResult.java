// Stand-in for com.baidu.mapapi.MKWalkingRouteResult of the legacy Baidu Map SDK: the plans found.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKWalkingRouteResult {
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
