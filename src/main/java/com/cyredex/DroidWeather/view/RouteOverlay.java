/*
 * Draws one coloured line, 4 px wide, between two fixed map points; the map shows a route leg as a
 * chain of these.
 */
package com.cyredex.DroidWeather.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A straight line between two points of the route.
 */
public class RouteOverlay extends Overlay {

	private GeoPoint from;
	private GeoPoint to;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(GeoPoint from, GeoPoint to, int colour) {
		this.from = from;
		this.to = to;
		paint.setColor(colour);
		paint.setStrokeWidth(4);
	}

	public GeoPoint getFrom() {
		return from;
	}

	public GeoPoint getTo() {
		return to;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Both ends are projected on every draw, so the line stays on its points after a pan or
		// zoom.
		Point p1 = mapView.getProjection().toPixels(from, null);
		Point p2 = mapView.getProjection().toPixels(to, null);
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
	}
}
