/*
 * Stand-in for the Google Maps v1 device library, which no registry serves: only the members
 * that the app calls. It draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Turns a position into pixels on the MapView. */
public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
