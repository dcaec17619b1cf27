/*
 * Stand-in for the Google Maps v1 device library, which no registry serves: only the members
 * that the app calls. It draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A View that keeps a centre, a zoom level and overlays, and draws its overlays on a plain
 * background through a Web Mercator projection of 256 pixels a tile.
 */
public class MapView extends View {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, String apiKey) {
		// The apiKey is ignored; the library needs it to fetch tiles.
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		// No zoom controls are drawn.
	}

	/** World pixels of a position at the current zoom: x then y. */
	private double[] world(GeoPoint p) {
		double size = 256 * Math.pow(2, zoom);
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
		return new double[] { (p.getLongitudeE6() / 1E6 + 180) / 360 * size, y * size };
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				double[] c = world(center), p = world(in);
				if (out == null)
					out = new Point();
				out.set((int) Math.round(p[0] - c[0] + getWidth() / 2.0), (int) Math.round(p[1] - c[1] + getHeight() / 2.0));
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(222, 235, 247));
		// Only the non-shadow pass; the library first calls draw with shadow true on every
		// overlay, then false.
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}
}
