// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Marker):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on the map; remove() takes it off the owning map's list. */
public final class Marker {
	private final String id;
	private final List<Marker> owner;
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean visible;

	public Marker(String id, MarkerOptions options, List<Marker> owner) {
		this.id = id;
		this.owner = owner;
		position = options.position;
		icon = options.icon;
		visible = options.visible;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Read-back for tests. */
	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		owner.remove(this);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Marker) && id.equals(((Marker) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
