/*
 * Holds one bus arrival prediction parsed from JSON by Gson, plus two fields the app fills in
 * itself. Gson reads the block, run, route, seconds, departing and minutes values through the
 * @SerializedName keys. The head sign and the UI highlight flag have no key annotation, so callers
 * set them afterwards through their setters.
 */
package com.obmevo.android.chicagocta.model;

import com.google.gson.annotations.SerializedName;

public class BusStopPrediction {
	@SerializedName("block_id")
	private String blockId;
	
	@SerializedName("run_id")
	private String runId;
	
	/**
	 * Boxed Double and Boolean types let a key that is absent from the JSON stay null rather than
	 * default to zero or false, so callers must null-check before unboxing.
	 */
	@SerializedName("seconds")
	private Double seconds;
	
	@SerializedName("is_departing")
	private Boolean isDeparting;
	
	@SerializedName("route_id")
	private String routeId;
	
	/**
	 * The JSON key "minutes" is stored under the different field name predictionMins.
	 */
	@SerializedName("minutes")
	private Double predictionMins;
	
	private String headSign;
	
	/**
	 * A display-only flag that starts false for every new or deserialized instance and is changed
	 * only by setUIHighlighted.
	 */
	private boolean isUIHighlighted = false;

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public Double getSeconds() {
		return seconds;
	}

	public void setSeconds(Double seconds) {
		this.seconds = seconds;
	}

	public Boolean getIsDeparting() {
		return isDeparting;
	}

	public void setIsDeparting(Boolean isDeparting) {
		this.isDeparting = isDeparting;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public Double getPredictionMins() {
		return predictionMins;
	}

	public void setPredictionMins(Double predictionMins) {
		this.predictionMins = predictionMins;
	}

	@Override
	public String toString() {
		// Neither headSign nor isUIHighlighted is printed here.
		return "BusStopPrediction [blockId=" + blockId + ", runId=" + runId
				+ ", seconds=" + seconds + ", isDeparting=" + isDeparting
				+ ", routeId=" + routeId + ", predictionMins=" + predictionMins
				+ "]";
	}

	public boolean isUIHighlighted() {
		return isUIHighlighted;
	}

	public void setUIHighlighted(boolean isUIHighlighted) {
		this.isUIHighlighted = isUIHighlighted;
	}

	public String getHeadSign() {
		return headSign;
	}

	public void setHeadSign(String headSign) {
		this.headSign = headSign;
	}

}
