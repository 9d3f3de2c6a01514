/*
 * Turns a driving plan or a transit plan from the map library into an ordered list of route items
 * that scripts read through invoke. The constructor parses straight away, filling steps and
 * distance, and for transit also description; mode stays empty until setMode is called. For
 * driving plans each step becomes one item, up to the step that matches the end marker. For
 * transit plans, walking routes and bus lines are interleaved, and each line's boarding and
 * alighting stops are attached to the segments built in the same pass.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.calvolia.lcdui.GeoCoord;
import com.calvolia.net2.Callback;
import com.calvolia.net2.PropertyProvider;
import com.calvolia.script.PositionObject;
import com.calvolia.script.RouteItemObject;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;

public class RouteResult implements PropertyProvider {
	private Object plan;
	private String mode = "";
	public String routeId;
	private String description = "";
	private String distance;

	private boolean reachedEnd;

	private b_2 steps;

	public String getRouteId() {
		return routeId;
	}

	/**
	 * routeId comes from the current time in milliseconds, so results built in the same
	 * millisecond share an id.
	 */
	public RouteResult(Object obj) {
		plan = obj;
		steps = new b_2();
		routeId = "route_" + System.currentTimeMillis();
		parseRoute();
	}

	public Object getPlan() {
		return plan;
	}

	public b_2 getSteps() {
		return steps;
	}

	private void parseRoute() {
		if (plan instanceof MKRoutePlan) {
			// 驾车路线 方案
			MKRoutePlan routePlan = (MKRoutePlan) plan;
			distance = String.valueOf(routePlan.getDistance());
			int totalCount = routePlan.getNumRoutes();
			int index1 = 0;
			for (int i = 0; i < totalCount; i++) {
				MKRoute route = routePlan.getRoute(i);
				// plan is overwritten with each route in turn, so after parsing getPlan returns
				// the last route read, not the plan passed in.
				plan = route;
				int routeType = route.getRouteType();
				int totalStep = route.getNumSteps();
				for (int k = 0; k < totalStep; k++) {
					// The step whose content equals the end marker is still added; parsing stops
					// at the following step, even if it belongs to a later route.
					if (reachedEnd)
						return;
					MKStep step = route.getStep(k);
					if (StringUtils.isEqual(step.getContent(), (Object) "到达终点"))
						reachedEnd = true;
					// The enclosing route's type is passed along so the segment can set its travel
					// mode.
					RouteItemObject routeItem = new RouteItemObject(
							new RouteSegment(step, routeType));

					steps.a(index1, routeItem);
					index1++;
				}
			}
		} else if (plan instanceof MKTransitRoutePlan) {
			// 公车路线 方案
			MKTransitRoutePlan routePlan = (MKTransitRoutePlan) plan;
			distance = String.valueOf(routePlan.getDistance());
			description = routePlan.getContent();
			int totalCount1 = routePlan.getNumRoute();
			int totalCount2 = routePlan.getNumLines();

			// The loop covers the longer list, so an extra walk is still added. For example, with
			// 3 routes and 2 lines, passes 0 and 1 add a walk and a line each, and pass 2 adds
			// only the third walk.
			int numpair = Math.max(totalCount1, totalCount2);
			// walking segments come first when the first route has index 0
			boolean turnDirect = false;
			// firstRouteIndex is 0 in every case before the loop and then serves as the running
			// position passed to steps.a. turnDirect is true only when the first route exists and
			// has index 0; then each walk goes before its line, otherwise each line goes first.
			int firstRouteIndex = 0;
			MKRoute route = routePlan.getRoute(0);
			if (route != null) {
				firstRouteIndex = route.getIndex();
				if (firstRouteIndex == 0)
					turnDirect = true;
				else
					firstRouteIndex = 0;
			}
			for (int j = 0; j < numpair; j++) {
				MKRoute walkRoute = null;
				MKLine line = null;
				RouteSegment startWalk = null;
				RouteSegment busLine = null;
				RouteItemObject startWalkItem = null;
				RouteItemObject busLineItem = null;
				if (turnDirect) {
					if (j < totalCount1) {
						walkRoute = routePlan.getRoute(j);
						startWalk = new RouteSegment(walkRoute, -1);
						startWalkItem = new RouteItemObject(startWalk);
						steps.a(firstRouteIndex, startWalkItem);
						firstRouteIndex++;
					}
					if (j < totalCount2) {
						line = routePlan.getLine(j);
						busLine = new RouteSegment(line, -1);
						busLineItem = new RouteItemObject(busLine);
						steps.a(firstRouteIndex, busLineItem);
						firstRouteIndex++;
					}
				} else {
					if (j < totalCount2) {
						line = routePlan.getLine(j);
						busLine = new RouteSegment(line, -1);
						busLineItem = new RouteItemObject(busLine);
						steps.a(firstRouteIndex, busLineItem);
						firstRouteIndex++;
					}
					if (j < totalCount1) {
						walkRoute = routePlan.getRoute(j);
						startWalk = new RouteSegment(walkRoute, -1);
						startWalkItem = new RouteItemObject(startWalk);
						steps.a(firstRouteIndex, startWalkItem);
						firstRouteIndex++;
					}
				}
				String name = null;
				PositionObject posStart = null;
				String name1 = null;
				PositionObject posEnd = null;
				// The boarding stop of line j gives the arrival name and position of walk j, and
				// its alighting stop gives the line's arrival name and position.
				if (line != null) {
					MKPoiInfo getOnStop = line.getGetOnStop();
					if (getOnStop != null) {
						name = getOnStop.name;
						GeoPoint geo = getOnStop.pt;
						if (geo != null) {
							// Converts microdegrees to degree text, so 23120000 becomes "23.12".
							String x = geo.getLongitudeE6() / 1e6f + "";
							String y = geo.getLatitudeE6() / 1e6f + "";
							GeoCoord coord = new GeoCoord(x, y);
							coord.setName(getOnStop.name);
							posStart = new PositionObject(coord);
						}
					}
					MKPoiInfo getOffStop = line.getGetOffStop();
					if (getOffStop != null) {
						name1 = getOffStop.name;
						GeoPoint geo = getOffStop.pt;
						if (geo != null) {
							String x = geo.getLongitudeE6() / 1e6f + "";
							String y = geo.getLatitudeE6() / 1e6f + "";
							GeoCoord coord = new GeoCoord(x, y);
							coord.setName(getOffStop.name);
							posEnd = new PositionObject(coord);
						}
					}
				}
				if (startWalk != null && !StringUtils.isEmpty(name))
					startWalk.appendArrival(name);
				if (startWalkItem != null && posStart != null)
					startWalkItem.setItem(posStart);
				// When pass j has no bus line, name is null, so a lone walk gets the terminus
				// wording from appendArrival.
				if (busLine != null) {
					if (!StringUtils.isEmpty(name1))
						busLine.appendArrival(name1);
				} else if (startWalk != null && StringUtils.isEmpty(name))
					startWalk.appendArrival(name);
				if (busLineItem != null && posEnd != null)
					busLineItem.setItem(posEnd);
			}
		}
	}

	/**
	 * Serves script property reads: mode, description, range (the plan distance) and
	 * getRoutesTraffic (the step list). routeTime and unknown names return null.
	 */
	@Override
	public Object invoke(Callback caller, String identifier, int offset,
			Object arguments) {
		Object result = null;
		if (StringUtils.isEqual(identifier, (Object) "mode")) {
			result = mode;
		} else if (StringUtils.isEqual(identifier, (Object) "description")) {
			result = description;
		} else if (StringUtils.isEqual(identifier, (Object) "range")) {
			result = distance;
		} else if (StringUtils.isEqual(identifier, (Object) "routeTime")) {
			// routeTime has no value
		} else if (true) {
			if (StringUtils.isEqual(identifier, (Object) "getRoutesTraffic"))
				result = steps;
		}
		return result;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}
}
