/*
 * Stand-in for the Google Maps v1 device library, which no registry serves: only the members
 * that the app calls. It draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map; the MapView draws its overlays in list order. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
