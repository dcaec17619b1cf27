/*
 * Keeps a route's airports in order and derives a map centre from their extent.
 */
package com.cyredex.DroidWeather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a route, origin first.
 */
public class Route {

	private List<Airport> points = new ArrayList<Airport>();

	public List<Airport> getPoints() {
		return points;
	}

	/**
	 * The middle of the points' latitude and longitude extent; 0,0 for an empty route.
	 */
	public Airport getCenter() {
		if (points.isEmpty())
			return new Airport(0, 0, "", "");
		// Each bound starts at the opposite extreme, so the first point sets all four.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (Airport a : points) {
			minLat = Math.min(minLat, a.getLatitude());
			maxLat = Math.max(maxLat, a.getLatitude());
			minLon = Math.min(minLon, a.getLongitude());
			maxLon = Math.max(maxLon, a.getLongitude());
		}
		// This is the middle of the box, not a point on the great circle: KJFK (40.6398, -73.7789)
		// and KSFO (37.6213, -122.3790) give 39.13055, -98.07895.
		return new Airport((minLat + maxLat) / 2, (minLon + maxLon) / 2, "", "");
	}
}
