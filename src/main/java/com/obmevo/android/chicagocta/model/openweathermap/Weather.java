package com.obmevo.android.chicagocta.model.openweathermap;

import java.util.List;

/**
 * Answer of the current-weather service: the conditions in weather, the temperature in main.
 */
public class Weather {

	private List<Weather_> weather;
	private Main main;
	private String name;

	public List<Weather_> getWeather() {
		return weather;
	}

	public Main getMain() {
		return main;
	}

	@Override
	public String toString() {
		return "Weather [name=" + name + ", weather=" + weather + ", main=" + main + "]";
	}
}
