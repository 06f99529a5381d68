/*
 * Unwraps a bustime-response XML root into the Route objects parsed from its inline "route"
 * children.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="bustime-response",strict=false)
public class RouteArray {
	@ElementList(entry="route",inline=true)
	private List<Route> routes;

	public List<Route> getRoutes() {
		return routes;
	}

}
