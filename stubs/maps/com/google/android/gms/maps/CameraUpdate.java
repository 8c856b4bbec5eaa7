// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, resolved by the map when applied: a position, or bounds to fit with padding. */
public final class CameraUpdate {
	final CameraPosition position;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}
}
