// Stand-in for com.baidu.mapapi.MKRoute of the legacy Baidu Map SDK: a walking (2) or driving (1)
// route made of steps.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	private final int type;
	private final int index;
	private final int distance;
	private final List<MKStep> steps = new ArrayList<MKStep>();
	private final ArrayList<ArrayList<GeoPoint>> points = new ArrayList<ArrayList<GeoPoint>>();

	public MKRoute(int type, int index, int distance) {
		this.type = type;
		this.index = index;
		this.distance = distance;
	}

	public int getRouteType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int i) {
		return steps.get(i);
	}

	/** The route's polylines. */
	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return points;
	}
}
