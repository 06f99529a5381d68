package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;
import java.util.List;

/**
 * A stop as the OneBusAway API returns it; code is the rider-facing stop number.
 */
public class Stop implements Serializable {

	private String id;
	private String code;
	private String name;
	private double lat;
	private double lon;
	private List<String> routeIds;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public List<String> getRouteIds() {
		return routeIds;
	}

	@Override
	public String toString() {
		return "Stop [id=" + id + ", code=" + code + ", name=" + name + "]";
	}
}
