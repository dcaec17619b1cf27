/*
 * Draws every METAR held by the shared METAR handler as a dot coloured by flight category,
 * labelled with the station code. The list is read on each draw, so reports from a new fetch
 * appear without rebuilding the overlay. Positions are projected again each time, so the markers
 * follow panning and zooming.
 */
package com.cyredex.DroidWeather.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.cyredex.DroidWeather.XML.MetarRouteHandler;
import com.cyredex.DroidWeather.fragment.MetarBaseAdapter;
import com.cyredex.DroidWeather.model.Metar;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A dot in the colour of its flight category, with the station code, at each METAR station.
 */
public class MetarOverlay extends Overlay {

	/**
	 * The dot and the label share this paint, so its colour is set again before each use.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MetarOverlay() {
		paint.setTextSize(20);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Metar metar : MetarRouteHandler.getInstance().getMetars()) {
			Point p = mapView.getProjection().toPixels(
					new GeoPoint((int) (metar.getLatitude() * 1E6), (int) (metar.getLongitude() * 1E6)), null);
			// Looks up the trimmed category in the adapter's colour map; a category with no entry
			// is drawn gray.
			Integer color = MetarBaseAdapter.cond_color.get(metar.getCond().trim());
			paint.setColor(color != null ? color : Color.GRAY);
			canvas.drawCircle(p.x, p.y, 8, paint);
			paint.setColor(Color.BLACK);
			// Offset 10 px right and up so the label clears the 8 px dot.
			canvas.drawText(metar.getStation_id(), p.x + 10, p.y - 10, paint);
		}
	}
}
