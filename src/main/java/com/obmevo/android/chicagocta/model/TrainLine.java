package com.obmevo.android.chicagocta.model;

/**
 * A rail line: code is its route id, color its hex colour without '#'.
 */
public class TrainLine {

	private String name;
	private String code;
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return "TrainLine [name=" + name + ", code=" + code + ", color=" + color + "]";
	}
}
