// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Polygon):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
	private final List<Polygon> owner;
	private int fillColor;

	public Polygon(PolygonOptions options, List<Polygon> owner) {
		this.owner = owner;
		// Only the fill color is kept; the Maps Polygon also keeps its points and stroke.
		fillColor = options.fillColor;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	/** Read-back for tests. */
	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
