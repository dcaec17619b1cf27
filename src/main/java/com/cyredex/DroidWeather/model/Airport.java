/*
 * Holds an airport's position in degrees with its two codes, and converts the position to a map
 * point.
 */
package com.cyredex.DroidWeather.model;

import com.google.android.maps.GeoPoint;

public class Airport {

	private double latitude;
	private double longitude;
	private String icao;
	private String iata;

	public Airport(double latitude, double longitude, String icao, String iata) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.icao = icao;
		this.iata = iata;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The position in integer microdegrees.
	 */
	public GeoPoint getGeoPoint() {
		// Scales to microdegrees and truncates toward zero, so -122.3790 becomes -122379000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
