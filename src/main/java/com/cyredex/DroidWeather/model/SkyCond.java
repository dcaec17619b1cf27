/*
 * Holds one sky layer as two strings, both empty by default, so joining them into cloud text never
 * adds "null".
 */
package com.cyredex.DroidWeather.model;

/**
 * One sky layer: its cover (FEW, SCT, BKN, OVC, CLR...) and base in feet above ground.
 */
public class SkyCond {

	private String base = "";
	private String condition = "";

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
