/*
 * Unwraps a bustime-response XML root into the Stop objects parsed from its inline "stop"
 * children.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="bustime-response",strict=false)
public class StopList {
	@ElementList(entry="stop",inline=true)
	private List<Stop> stops;

	public List<Stop> getStops() {
		return stops;
	}

}
