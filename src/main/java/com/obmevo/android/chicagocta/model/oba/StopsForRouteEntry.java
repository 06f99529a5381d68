/*
 * A route's entry listing its stop groupings, each holding per-direction StopGroup lists.
 */
package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;
import java.util.List;

public class StopsForRouteEntry implements Serializable {

	private List<StopGrouping> stopGroupings;

	public List<StopGrouping> getStopGroupings() {
		return stopGroupings;
	}
}
