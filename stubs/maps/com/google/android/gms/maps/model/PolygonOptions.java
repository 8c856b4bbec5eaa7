// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.PolygonOptions):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	float strokeWidth = 10;
	int strokeColor = 0xff000000;
	int fillColor = 0;

	public PolygonOptions() {
	}

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}
}
