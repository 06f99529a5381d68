package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;

/**
 * A route as the OneBusAway API returns it; color is hex without a leading '#'.
 */
public class Route implements Serializable {

	private String id;
	private String longName;
	private Integer type;
	private String color;

	public String getId() {
		return id;
	}

	public String getLongName() {
		return longName;
	}

	public Integer getType() {
		return type;
	}

	public String getColor() {
		return color;
	}

	@Override
	public String toString() {
		return "Route [id=" + id + ", longName=" + longName + ", type=" + type + "]";
	}
}
