/*
 * A plain bean for one saved stop, with no validation: any field stays null or zero until it is
 * set. toString reports id, providerId, providerName, type, taps and routeList, and leaves out
 * customName, the coordinates and sortOrder.
 */
package com.obmevo.android.chicagocta.model;

/**
 * A saved stop or station as DatabaseHelper stores it; type is "BUS" or "RAIL", routeList the
 * comma-separated line codes of a station.
 */
public class Favorite {

	/**
	 * Numeric id, separate from the string providerId.
	 */
	private int id;
	/**
	 * Used as the title and text of the nearby-stop notification.
	 */
	private String providerName;
	private String customName;
	/**
	 * Its hashCode is the id of this favorite's nearby notification, so it must be non-null when
	 * that notification is posted.
	 */
	private String providerId;
	private double latitude;
	private double longitude;
	private int sortOrder;
	private int taps;
	private String type;
	private String routeList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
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

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getTaps() {
		return taps;
	}

	public void setTaps(int taps) {
		this.taps = taps;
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

	@Override
	public String toString() {
		return "Favorite [id=" + id + ", providerId=" + providerId + ", providerName=" + providerName
				+ ", type=" + type + ", taps=" + taps + ", routeList=" + routeList + "]";
	}
}
