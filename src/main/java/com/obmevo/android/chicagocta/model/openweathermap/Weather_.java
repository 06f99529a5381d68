package com.obmevo.android.chicagocta.model.openweathermap;

/**
 * One condition: main is its group ("Clear", "Rain"), icon its code such as "01d".
 */
public class Weather_ {

	private Integer id;
	private String main;
	private String description;
	private String icon;

	public String getMain() {
		return main;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return "Weather_ [id=" + id + ", main=" + main + ", description=" + description + ", icon=" + icon + "]";
	}
}
