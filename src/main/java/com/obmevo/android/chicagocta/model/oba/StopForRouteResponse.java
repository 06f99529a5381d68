/*
 * Gson mapping of the route's stop data under the JSON key data.
 */
package com.obmevo.android.chicagocta.model.oba;

/**
 * Answer of stops-for-route/{routeId}.json.
 */
public class StopForRouteResponse {

	private StopsForRouteData data;

	public StopsForRouteData getData() {
		return data;
	}
}
