/*
 * Holds one rail arrival prediction as a plain bean with getters and setters, in the same shape as
 * the bus prediction but without a block id or highlight flag.
 */
package com.obmevo.android.chicagocta.model;

public class RailPrediction  {

	/**
	 * No field carries a JSON name annotation, so callers fill every value through the setters.
	 */
	private String runId;
	private Double seconds;
	private Boolean isDeparting;
	private String routeId;
	private Double predictionMins;
	private String headSign;
	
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

	public String getHeadSign() {
		return headSign;
	}

	public void setHeadSign(String headSign) {
		this.headSign = headSign;
	}

	@Override
	public String toString() {
		// headSign is left out of this text.
		return "RailPrediction [runId=" + runId + ", seconds=" + seconds
				+ ", isDeparting=" + isDeparting + ", routeId=" + routeId
				+ ", predictionMins=" + predictionMins + "]";
	}

}
