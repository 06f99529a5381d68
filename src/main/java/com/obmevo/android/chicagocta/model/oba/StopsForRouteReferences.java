/*
 * The full Stop and Route objects behind the ids that the StopGroup lists refer to.
 */
package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;
import java.util.List;

public class StopsForRouteReferences implements Serializable {

	private List<Stop> stops;
	private List<Route> routes;

	public List<Stop> getStops() {
		return stops;
	}

	public List<Route> getRoutes() {
		return routes;
	}
}
