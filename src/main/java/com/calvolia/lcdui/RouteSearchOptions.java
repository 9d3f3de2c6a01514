package com.calvolia.lcdui;

import com.calvolia.adapter.map.MapSearcher;
import com.calvolia.interfaces.Attributable;
import com.google.a.b.b_2;

/**
 * The script Search object's listener: it runs the searches (searchPosition, searchRoute,
 * searchPositionInRegion) on a MapSearcher, whose replies are delivered in scope, and holds the
 * results of the latest search.
 */
public class RouteSearchOptions implements Attributable {

	/** The script window the search replies are delivered in. */
	public Object scope;
	private MapSearcher searcher;

	public void setAttribute(Object source, String name, int encode, Object arg) {
		if (searcher == null) {
			searcher = new MapSearcher();
		}
		searcher.target = scope;
		searcher.handleCommand(null, name, encode, arg);
	}

	/** The latest search's results, filled in as they arrive; null before any search. */
	public b_2 getResult() {
		return searcher == null ? null : searcher.results;
	}
}
