// Stand-in for com.baidu.mapapi.MKTransitRoutePlan of the legacy Baidu Map SDK: walks and rides of
// one transit plan.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {
	private final List<MKRoute> walks = new ArrayList<MKRoute>();
	private final List<MKLine> lines = new ArrayList<MKLine>();
	private int distance;
	private String content = "";

	public int getDistance() {
		return distance;
	}

	public String getContent() {
		return content;
	}

	public int getNumRoute() {
		return walks.size();
	}

	public int getNumLines() {
		return lines.size();
	}

	/** The walk at i, or null past the end. */
	public MKRoute getRoute(int i) {
		return i < walks.size() ? walks.get(i) : null;
	}

	public MKLine getLine(int i) {
		return lines.get(i);
	}
}
