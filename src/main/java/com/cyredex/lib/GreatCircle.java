/*
 * Computes distances and intermediate points along great circles on a sphere, with angularDistance
 * shared by both public methods.
 */
package com.cyredex.lib;

/**
 * Great circle navigation on a sphere. Latitudes and longitudes are in radians, east positive.
 */
public class GreatCircle {

	/** Nautical miles in one radian of arc: 180 * 60 / PI. */
	static final double NM_PER_RADIAN = 180 * 60 / Math.PI;

	static double angularDistance(double lat1, double lon1, double lat2, double lon2) {
		// Haversine term; the method returns the central angle in radians, e.g. 1 degree of
		// latitude gives about 0.017453.
		double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon1 - lon2) / 2), 2);
		return 2 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Distance in nautical miles between two points.
	 */
	public static double greatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
		// One degree of arc gives 60 nm, and a quarter of the equator gives 5400 nm.
		return angularDistance(lat1, lon1, lat2, lon2) * NM_PER_RADIAN;
	}

	/**
	 * n points evenly spaced on the great circle between the two ends, as flat latitude/longitude
	 * pairs in radians: [lat0, lon0, lat1, lon1, ...]. With ends, the two ends are added first and
	 * last, giving n + 2 points.
	 */
	public static double[] greatCircle(double lat1, double lon1, double lat2, double lon2, int n, boolean ends) {
		double d = angularDistance(lat1, lon1, lat2, lon2);
		// Without ends, only i = 1..n run; with ends, i = 0 and n + 1 add the two ends. For n = 2
		// the fractions are 1/3, 2/3, or 0, 1/3, 2/3, 1.
		int first = ends ? 0 : 1, last = ends ? n + 1 : n;
		double[] result = new double[(last - first + 1) * 2];
		for (int i = first; i <= last; i++) {
			double f = (double) i / (n + 1);
			// Spherical interpolation weights: at f = 0, a = 1 and b = 0, so the point equals the
			// start.
			double a = Math.sin((1 - f) * d) / Math.sin(d);
			double b = Math.sin(f * d) / Math.sin(d);
			// Mixes the two ends as unit vectors in 3D, converted back to latitude and longitude
			// below.
			double x = a * Math.cos(lat1) * Math.cos(lon1) + b * Math.cos(lat2) * Math.cos(lon2);
			double y = a * Math.cos(lat1) * Math.sin(lon1) + b * Math.cos(lat2) * Math.sin(lon2);
			double z = a * Math.sin(lat1) + b * Math.sin(lat2);
			result[(i - first) * 2] = Math.atan2(z, Math.sqrt(x * x + y * y));
			result[(i - first) * 2 + 1] = Math.atan2(y, x);
		}
		return result;
	}
}
