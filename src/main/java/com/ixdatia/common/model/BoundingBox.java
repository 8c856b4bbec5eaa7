/*
 * Geographic rectangle built on LatLngBounds, with containment tests and a factory that expands a
 * view box into a clamped, padded box for wider queries.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.utils.MathUtils;
import com.ixdatia.gui.controls.camera.BoundingBoxObsolete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/*
 *	Bounding box
 */
public class BoundingBox {
	private LatLngBounds bounds;

	public BoundingBox(LatLngBounds bounds) {
		this.bounds = bounds;
	}
	public BoundingBox(BoundingBoxObsolete bb) {
		bounds = new LatLngBounds(new LatLng(bb.min_lat, bb.min_lng), new LatLng(bb.max_lat, bb.max_lng));
	}

	public boolean contains(BoundingBox b) {
		// True only when both corners of the other box lie inside this one.
		return bounds.contains(b.getSouthWest()) && bounds.contains(b.getNorthEast());
	}
	public boolean contains(LatLngBounds b) {
		return bounds.contains(b.southwest) && bounds.contains(b.northeast);
	}

	/**
	 * Plain per-coordinate comparison with no handling of boxes that wrap the antimeridian.
	 */
	public boolean contains(BoundingBoxObsolete bb) {
		return
			(bounds.southwest.latitude <= bb.min_lat) && (bounds.southwest.longitude <= bb.min_lng) &&
			(bounds.northeast.latitude >= bb.max_lat) && (bounds.northeast.longitude >= bb.max_lng);
	}

	public LatLng getNorthEast() {
		return bounds.northeast;
	}
	public LatLng getSouthWest() {
		return bounds.southwest;
	}

	@Override
	public String toString() {
		// Handles a null bounds, which only the LatLngBounds constructor can set.
		return (bounds==null?"BoundingBox[Empty]":String.format("BoundingBox[%s]",bounds.toString()));
	}

	//static methods
	public static BoundingBox createBoundingBoxBuffered(LatLngBounds b) {
		//get avg coordinates
		double  lat_center = (b.northeast.latitude + b.southwest.latitude) / 2;
		double lng_center = (b.northeast.longitude + b.southwest.longitude) / 2;
		// A northeast longitude below the southwest one means the box wraps the antimeridian;
		// shifting the center by 180 moves it to the wrapped side.
		boolean crossing180 = b.northeast.longitude < b.southwest.longitude;
		if (crossing180) lng_center += 180;

		//expand current bb to get new one
		double dlat = (b.northeast.latitude - b.southwest.latitude) / 2;
		double dlng = (b.northeast.longitude - b.southwest.longitude) / 2;
		if (crossing180) dlng += 180;
		// Pads each half-span by 50%, then keeps it between 0.25 and 0.5 degrees. Example: a 0.1
		// degree tall view has dlat 0.05, becomes 0.075 and is raised to 0.25, so the result spans
		// 0.5 degrees.
		double  lat_span_2 = 1.5 * dlat;
		double  lng_span_2 = 1.5 * dlng;
		//limit range
		if (lat_span_2 < 0.25) lat_span_2 = 0.25; else if (lat_span_2 > 0.5) lat_span_2 = 0.5;
		if (lng_span_2 < 0.25) lng_span_2 = 0.25; else if (lng_span_2 > 0.5) lng_span_2 = 0.5;
		//coordinates
		double min_lat, min_lng, max_lat, max_lng;
		// Latitudes are clamped to the poles while longitudes are wrapped into -180..180, so an
		// edge past 180 comes back as a negative value.
		min_lat = MathUtils.clamp_m90_90(lat_center - lat_span_2);
		min_lng = MathUtils.norm_m180_180 (lng_center - lng_span_2);
		max_lat = MathUtils.clamp_m90_90(lat_center + lat_span_2);
		max_lng = MathUtils.norm_m180_180 (lng_center + lng_span_2);

		// The builder works out the rectangle from the two included corners instead of taking them
		// as southwest and northeast directly.
		return new BoundingBox(LatLngBounds.builder()
			.include(new LatLng(min_lat, min_lng))
			.include(new LatLng(max_lat, max_lng))
			.build()
			);
	}
}
