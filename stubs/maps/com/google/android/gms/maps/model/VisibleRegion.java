// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.VisibleRegion):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	/**
	 * The Maps VisibleRegion also has nearLeft, nearRight, farLeft and farRight corners; this stub
	 * has only the bounds.
	 */
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
