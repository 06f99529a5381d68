/*
 * Temperature block of the weather answer; temp stays null when it is absent.
 */
package com.obmevo.android.chicagocta.model.openweathermap;

public class Main {

	private Double temp;

	public Double getTemp() {
		return temp;
	}

	@Override
	public String toString() {
		return "Main [temp=" + temp + "]";
	}
}
