/*
 * Shows the map view that RouteActivityFree holds in a static field. It centres the map on the
 * route centre and draws each leg of the route as red line overlays that follow a great circle,
 * with a MetarOverlay on top. onCreateView detaches that shared view from any earlier parent
 * before returning it.
 */
package com.cyredex.DroidWeather.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.cyredex.DroidWeather.model.Airport;
import com.cyredex.DroidWeather.view.MetarOverlay;
import com.cyredex.DroidWeather.view.RouteOverlay;
import com.cyredex.DroidWeatherFree.RouteActivityFree;
import com.cyredex.lib.GreatCircle;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends SherlockFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance when the activity is recreated.
		setRetainInstance(true);
	}

	/**
	 * Draws a straight segment for a short leg, or for a longer leg a chain of segments from the
	 * start airport through the intermediate great-circle points to the end airport.
	 */
	public List<RouteOverlay> getGreatCircle(Airport from, Airport to) {
		List<RouteOverlay> result = new ArrayList<RouteOverlay>();
		/*
		 * Great circle splitter
		 */
		double x1 = Math.toRadians(from.getLatitude());
		double y1 = Math.toRadians(from.getLongitude());
		double x2 = Math.toRadians(to.getLatitude());
		double y2 = Math.toRadians(to.getLongitude());
		double distance = GreatCircle.greatCircleDistance(x1, y1, x2, y2);
		RouteOverlay r1, re;
		int pts = 0;
		/*
		 * Split the great circle into one point per 50 units of distance.
		 */
		if (distance > 50) {
			// The cast applies before the division; for example, a distance of 175.9 gives 175 /
			// 50 = 3 points.
			pts = (int) distance / 50;
		}
		if (pts > 0) {
			// The array is read as latitude and longitude pairs in radians, about 2 × pts values.
			double[] points = GreatCircle.greatCircle(x1, y1, x2, y2, pts,
					false);
			double[] degrees = new double[points.length];
			for (int i = 0; i < points.length; i++) {
				degrees[i] = Math.toDegrees(points[i]);
			}
			// GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated to int.
			r1 = new RouteOverlay(from.getGeoPoint(), new GeoPoint(
					(int) (degrees[0] * 1E6), (int) (degrees[1] * 1E6)),
					Color.RED);

			result.add(r1);
			if (pts > 1) {
				// Joins each intermediate point to the next one. With pts 3 there are 6 values, so
				// i runs over 0 and 1, which gives 2 middle segments and 4 segments in all.
				for (int i = 0; i < degrees.length / 2 - 1; i++)
					result.add(new RouteOverlay(new GeoPoint(
							(int) (degrees[i * 2] * 1E6),
							(int) (degrees[i * 2 + 1] * 1E6)), new GeoPoint(
							(int) (degrees[(i + 1) * 2] * 1E6),
							(int) (degrees[(i + 1) * 2 + 1] * 1E6)),
							Color.RED));
			}
			re = new RouteOverlay(new GeoPoint(
					(int) (degrees[degrees.length - 2] * 1E6),
					(int) (degrees[degrees.length - 1] * 1E6)),
					to.getGeoPoint(), Color.RED);
			result.add(re);
			return result;
		} else {
			// Legs of 50 units or less have pts 0 and are drawn as one straight segment.
			result.add(new RouteOverlay(from.getGeoPoint(), to.getGeoPoint(),
					Color.RED));
			return result;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RouteActivityFree.mMapView.setClickable(true);
		RouteActivityFree.mMapView.setBuiltInZoomControls(true);
		// A view can have only one parent, so it is removed from the old one before being returned
		// again.
		ViewGroup parent = (ViewGroup) RouteActivityFree.mMapView.getParent();
		if (parent != null)
			parent.removeView(RouteActivityFree.mMapView);

		MapController mapController = RouteActivityFree.mMapView.getController();
		GeoPoint pt;
		Airport center = RouteActivityFree.route.getCenter();
		pt = new GeoPoint((int) (center.getLatitude() * 1E6),
				(int) (center.getLongitude() * 1E6));
		mapController.setCenter(pt);
		@SuppressWarnings("rawtypes")
		List overlays = RouteActivityFree.mMapView.getOverlays();
		// Cleared so that recreating the view does not stack duplicate route lines.
		overlays.clear();
		// Pairs each point with the one before it, so a route with fewer than two points draws no
		// lines.
		for (int i = 1; i < RouteActivityFree.route.getPoints().size(); i++) {
			Airport a1 = RouteActivityFree.route.getPoints().get(i - 1), a2 = RouteActivityFree.route.getPoints()
					.get(i);
			overlays.addAll(getGreatCircle(a1, a2));
		}
		// Added after the route lines, so it is drawn over them.
		overlays.add(new MetarOverlay());
		mapController.setZoom(6);
		mapController.animateTo(pt);
		return RouteActivityFree.mMapView;
	}
}
