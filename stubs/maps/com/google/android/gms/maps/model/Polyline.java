// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Polyline):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private final List<LatLng> points;
	private float width;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.owner = owner;
		// Only the points and width are kept; the Maps Polyline also has a color.
		points = new ArrayList<LatLng>(options.points);
		width = options.width;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/** Read-back for tests. */
	public float getWidth() {
		return width;
	}

	public void remove() {
		owner.remove(this);
	}
}
