/*
 * Holds one forecast: its station and raw text, filled by the TAF SAX handler, plus the raw text
 * cut into groups for display.
 */
package com.cyredex.DroidWeather.model;

import java.util.ArrayList;
import java.util.List;

public class TAF {

	/**
	 * The empty defaults keep a record non-null even when its XML lacks raw_text or station_id.
	 */
	private String station_id = "";
	private String raw_text = "";
	private String long_name = "";
	/** The raw text cut before each FM, PROB, BECMG and TEMPO group. */
	private List<String> splits = new ArrayList<String>();

	public String getStation_id() {
		return station_id;
	}

	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	public String getRaw_text() {
		return raw_text;
	}

	public void setRaw_text(String raw_text) {
		this.raw_text = raw_text;
	}

	public String getLong_name() {
		return long_name;
	}

	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}

	public List<String> getSplits() {
		return splits;
	}

	public void setSplits(List<String> splits) {
		this.splits = splits;
	}
}
