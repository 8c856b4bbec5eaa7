// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.LatLngBounds):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
				+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
			&& containsLongitude(point.longitude);
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude) {
			return lng >= southwest.longitude && lng <= northeast.longitude;
		}
		// crosses the 180th meridian
		return lng >= southwest.longitude || lng <= northeast.longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLngBounds)) return false;
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return southwest.hashCode() * 31 + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			} else if (!inside(lng)) {
				// widen on the side that adds the smaller span (may cross the 180th meridian)
				if (((west - lng) + 360) % 360 < ((lng - east) + 360) % 360) {
					west = lng;
				} else {
					east = lng;
				}
			}
			return this;
		}

		private boolean inside(double lng) {
			if (west <= east) return lng >= west && lng <= east;
			return lng >= west || lng <= east;
		}

		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
