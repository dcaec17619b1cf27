/*
 * Holds one METAR report as strings and numbers set field by field, plus a list of sky layers that
 * callers fill through getSkyCondition. Two values are derived: getParsedClouds joins the layers
 * into one line, and getAge measures the minutes from the observation time to now. The string
 * fields start empty, so their getters return non-null values until a setter passes null.
 */
package com.cyredex.DroidWeather.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One METAR report, as the data server's XML gives it.
 */
public class Metar {

	private String raw = "";
	private String station_id = "";
	private String long_name = "";
	private String observation_time = "";
	private String cond = "";
	private String metar_type = "";
	private String wx_string = "";
	private double latitude;
	private double longitude;
	private double temp_c;
	private double dew_pt;
	private double wind_dir;
	private double wind_speed;
	private double visibility;
	private double alt_hg;
	/**
	 * Returned as the live list, so layers are added through the getter; an empty list gives an
	 * empty cloud string.
	 */
	private List<SkyCond> skyCondition = new ArrayList<SkyCond>();

	/**
	 * The sky layers as text, cover then base, e.g. "FEW800 BKN2000".
	 */
	public String getParsedClouds() {
		StringBuilder clouds = new StringBuilder();
		for (SkyCond sky : skyCondition) {
			if (clouds.length() > 0)
				clouds.append(' ');
			// Cover and base are joined with no space and layers with one space, so a single layer
			// has no separator.
			clouds.append(sky.getCondition()).append(sky.getBase());
		}
		return clouds.toString();
	}

	public String getParsedWxString() {
		return wx_string;
	}

	/**
	 * Minutes since the observation time, given in UTC as yyyy-MM-dd'T'HH:mm:ss'Z'.
	 */
	public double getAge() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// A report observed 30 minutes ago gives 1,800,000 ms / 60000 = 30.0.
			return (new Date().getTime() - format.parse(observation_time).getTime()) / 60000.0;
		} catch (ParseException e) {
			// An empty or malformed time, including the empty default, yields age 0 instead of an
			// exception.
			return 0;
		}
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public String getStation_id() {
		return station_id;
	}

	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	public String getLong_name() {
		return long_name;
	}

	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}

	public void setObservation_time(String observation_time) {
		this.observation_time = observation_time;
	}

	public String getCond() {
		return cond;
	}

	public void setCond(String cond) {
		this.cond = cond;
	}

	public void setMetar_type(String metar_type) {
		this.metar_type = metar_type;
	}

	public void setWx_string(String wx_string) {
		this.wx_string = wx_string;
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

	public void setTemp_c(double temp_c) {
		this.temp_c = temp_c;
	}

	public void setDew_pt(double dew_pt) {
		this.dew_pt = dew_pt;
	}

	public double getWind_dir() {
		return wind_dir;
	}

	public void setWind_dir(double wind_dir) {
		this.wind_dir = wind_dir;
	}

	public double getWind_speed() {
		return wind_speed;
	}

	public void setWind_speed(double wind_speed) {
		this.wind_speed = wind_speed;
	}

	public double getVisibility() {
		return visibility;
	}

	public void setVisibility(double visibility) {
		this.visibility = visibility;
	}

	public double getAlt_hg() {
		return alt_hg;
	}

	public void setAlt_hg(double alt_hg) {
		this.alt_hg = alt_hg;
	}

	public List<SkyCond> getSkyCondition() {
		return skyCondition;
	}
}
