/*
 * Describes one leg of a route for scripts. It reads a walking or driving route, a transit line or
 * a driving step from the map library and builds a travel-mode code and a readable description.
 * RouteResult creates the segments and may later call appendArrival to add where the leg ends;
 * invoke serves the stored fields by name.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKStep;
import com.calvolia.net2.Callback;
import com.calvolia.net2.PropertyProvider;
import com.calvolia.util.StringUtils;

public class RouteSegment implements PropertyProvider {

	/**
	 * Set to "1" for route type 2 (which also gets the walking label), "2" for route type 1 and
	 * "3" for transit lines; any other case leaves it empty.
	 */
	private String travelMode = "";
	private String lineTitle = "";
	private String destinationStation = "";
	private String stationCount = "";
	private Object source;
	private StringBuffer description;
	private String distance;

	/**
	 * type is used only for MKStep sources, where a negative value leaves the mode empty.
	 */
	public RouteSegment(Object source, int type) {
		this.source = source;
		description = new StringBuffer("");

		if (this.source instanceof MKRoute) {
			MKRoute step = (MKRoute) this.source;
			int routeType = step.getRouteType();
			if (routeType == 2) {
				travelMode = "1";
				description.append("步行");
			} else if (routeType == 1) {
				travelMode = "2";
			}
			
			// The description ends with the distance, the metre unit and a comma, so a 350 m walk
			// reads as the walking label, "350", the unit and "," ready for appendArrival.
			// distance is set only on this branch.
			distance = String.valueOf(step.getDistance());
			description.append(distance).append("米").append(",");
		} else if (this.source instanceof MKLine) {
			MKLine line = (MKLine) this.source;

			travelMode = "3";
			lineTitle = line.getTitle();
			stationCount = String.valueOf(line.getNumViaStops());
			if (!StringUtils.isEmpty(lineTitle)) {
				description.append("乘坐").append(lineTitle);
			}
			// stationCount comes from a number and is never empty, so the via-stop clause is
			// always added for lines.
			if (!StringUtils.isEmpty(stationCount)) {
				description.append(",经过").append(stationCount).append("站")
						.append(",");
			}
		} else if (this.source instanceof MKStep) {
			MKStep step = (MKStep) this.source;

			if (type >= 0) {
				if (type == 2)
					travelMode = "1";
				else if (type == 1)
					travelMode = "2";
			}

			description.append(step.getContent());
		}
	}

	/**
	 * Appends the arrival word, then the station name with the station suffix, which is also
	 * stored as destinationStation. A null or empty station gets the terminus wording instead and
	 * leaves destinationStation unchanged.
	 */
	public void appendArrival(String station) {
		description.append("到达");
		if (!StringUtils.isEmpty(station)) {
			destinationStation = station + "站";
			description.append(destinationStation);
		} else {
			description.append("终点站");
		}

	}

	/**
	 * Unknown identifiers give null, and range is null for any source other than an MKRoute.
	 */
	@Override
	public Object invoke(Callback caller, String identifier, int offset,
			Object arguments) {
		Object result = null;
		if (StringUtils.isEqual(identifier, (Object) "mode")) {
			result = travelMode;
		} else if (StringUtils.isEqual(identifier, (Object) "description")) {
			if (description != null)
				result = description.toString();
		} else if (StringUtils.isEqual(identifier, (Object) "traffic")) {
			result = lineTitle;
		} else if (StringUtils.isEqual(identifier, (Object) "range")) {
			result = distance;
		} else if (StringUtils.isEqual(identifier, (Object) "station")) {
			result = destinationStation;
		} else if (true) {
			if (StringUtils.isEqual(identifier, (Object) "stationCount"))
				result = stationCount;
		}
		return result;
	}
}
