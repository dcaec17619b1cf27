/*
 * Stand-in for the Google Maps v1 device library, which no registry serves: only the members
 * that the app calls. It draws no tiles.
 */
package com.google.android.maps;

/** Moves the centre and sets the zoom of its MapView. */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Without animation: the map is centred on the point at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		// Unclamped here, unlike the library, which clamps to its range.
		mapView.zoom = zoomLevel;
		mapView.invalidate();
		return zoomLevel;
	}
}
