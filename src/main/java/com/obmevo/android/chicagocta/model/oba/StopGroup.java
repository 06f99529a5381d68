package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;
import java.util.List;

/**
 * The stops of one direction of a route, in order.
 */
public class StopGroup implements Serializable {

	private List<String> stopIds;

	public List<String> getStopIds() {
		return stopIds;
	}
}
