package com.obmevo.android.chicagocta.model;

import java.math.BigDecimal;
import java.util.Set;

/**
 * A bus stop or rail station as the lists show it; type is "BUS" or "RAIL", routeList the
 * comma-separated line codes, lineColorList the hex line colours without '#'.
 */
public class Stop {

	private String id;
	private String name;
	private double latitude;
	private double longitude;
	private String type;
	private String routeList;
	private Set<String> lineColorList;
	private BigDecimal distanceFromLocation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRouteList() {
		return routeList;
	}

	public void setRouteList(String routeList) {
		this.routeList = routeList;
	}

	public Set<String> getLineColorList() {
		return lineColorList;
	}

	public void setLineColorList(Set<String> lineColorList) {
		this.lineColorList = lineColorList;
	}

	public BigDecimal getDistanceFromLocation() {
		return distanceFromLocation;
	}

	public void setDistanceFromLocation(BigDecimal distanceFromLocation) {
		this.distanceFromLocation = distanceFromLocation;
	}

	/**
	 * Two stops with the same id and name are the same station, so a set keeps one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Stop)) return false;
		Stop other = (Stop) o;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * (id == null ? 0 : id.hashCode()) + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return "Stop [id=" + id + ", name=" + name + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", type=" + type + ", routeList=" + routeList + "]";
	}
}
