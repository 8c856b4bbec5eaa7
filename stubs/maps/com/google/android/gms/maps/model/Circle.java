// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Circle):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> owner;
	private LatLng center;
	private double radius;
	private boolean visible;
	private int fillColor;
	private int strokeColor;

	public Circle(CircleOptions options, List<Circle> owner) {
		this.owner = owner;
		center = options.center;
		radius = options.radius;
		visible = options.visible;
		fillColor = options.fillColor;
		strokeColor = options.strokeColor;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}

	/** Read-back for tests. */
	public LatLng getCenter() {
		return center;
	}

	/** Read-back for tests. */
	public double getRadius() {
		return radius;
	}

	/** Read-back for tests. */
	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		owner.remove(this);
	}
}
