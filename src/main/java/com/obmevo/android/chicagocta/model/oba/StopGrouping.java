/*
 * One grouping of a route's stops, split into per-direction StopGroups.
 */
package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;
import java.util.List;

public class StopGrouping implements Serializable {

	private List<StopGroup> stopGroups;

	public List<StopGroup> getStopGroups() {
		return stopGroups;
	}
}
