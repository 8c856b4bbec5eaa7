// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.Projection):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of one camera onto a viewport of width x height px, world width
 * 256 * density * 2^zoom px (256 dp tiles). Screen = viewport centre + the world offset from the
 * camera target, turned so that the bearing points up. Approximation: tilt is ignored (flat map).
 */
public final class Projection {
	static final double MAX_LATITUDE = 85.0511;

	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double worldSize;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		worldSize = 256.0 * density * Math.pow(2, camera.zoom);
	}

	/** Mercator x in [0,1) of a longitude. */
	static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Mercator y in [0,1] of a latitude, 0 at the north edge. */
	static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	static LatLng fromMercator(double x, double y) {
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
		lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
		return new LatLng(lat, x * 360 - 180);
	}

	public Point toScreenLocation(LatLng location) {
		double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
		// the shorter way round the world
		dx -= Math.floor(dx + 0.5);
		dx *= worldSize;
		double dy = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * worldSize;
		double b = Math.toRadians(camera.bearing);
		double sx = dx * Math.cos(b) + dy * Math.sin(b);
		double sy = -dx * Math.sin(b) + dy * Math.cos(b);
		return new Point((int) Math.round(width / 2.0 + sx), (int) Math.round(height / 2.0 + sy));
	}

	/** Null while the map has no size. */
	public LatLng fromScreenLocation(Point point) {
		if (width == 0 || height == 0) return null;
		double sx = point.x - width / 2.0;
		double sy = point.y - height / 2.0;
		double b = Math.toRadians(camera.bearing);
		double dx = sx * Math.cos(b) - sy * Math.sin(b);
		double dy = sx * Math.sin(b) + sy * Math.cos(b);
		return fromMercator(mercatorX(camera.target.longitude) + dx / worldSize,
			mercatorY(camera.target.latitude) + dy / worldSize);
	}

	/** Bounds of the four corners; (0,0)-(0,0) while the map has no size. */
	public VisibleRegion getVisibleRegion() {
		if (width == 0 || height == 0) {
			return new VisibleRegion(new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0)));
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(fromScreenLocation(new Point(0, 0)));
		builder.include(fromScreenLocation(new Point(width, 0)));
		builder.include(fromScreenLocation(new Point(0, height)));
		builder.include(fromScreenLocation(new Point(width, height)));
		return new VisibleRegion(builder.build());
	}
}
