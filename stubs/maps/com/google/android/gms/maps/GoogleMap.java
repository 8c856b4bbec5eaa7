// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Keeps what is added (until removed), the camera, the map type and the listeners. The viewport
 * is the owning fragment's view (0x0 before layout). Camera updates apply at once; the camera
 * change listener is then called from the main looper, as the real map does.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final SupportMapFragment fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final List<Polygon> polygons = new ArrayList<Polygon>();
	final List<Circle> circles = new ArrayList<Circle>();
	private int nextId;
	private int mapType = MAP_TYPE_NORMAL;
	boolean myLocationEnabled;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only stores the flag: no location dot is drawn and no location is requested, unlike the real
	 * map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Always 21 here; the real map reports a maximum that depends on the map type and the place
	 * shown.
	 */
	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		applyCamera(update);
	}

	/**
	 * Jumps at once just like moveCamera, where the real map animates the move over time; the
	 * change listener still fires only on a later main-looper pass.
	 */
	public void animateCamera(CameraUpdate update) {
		applyCamera(update);
	}

	/** Nothing to stop: camera updates apply at once. */
	public void stopAnimation() {
	}

	public Projection getProjection() {
		View view = fragment.getView();
		float density = (view == null) ? 1 : view.getResources().getDisplayMetrics().density;
		return (view == null) ? new Projection(camera, 0, 0, density)
			: new Projection(camera, view.getWidth(), view.getHeight(), density);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextId++), options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options, polygons);
		polygons.add(polygon);
		return polygon;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles);
		circles.add(circle);
		return circle;
	}

	void applyCamera(CameraUpdate update) {
		CameraPosition pos = update.position;
		if (pos == null) pos = fitBounds(update.bounds, update.padding);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, pos.zoom));
		camera = new CameraPosition(pos.target, zoom, pos.tilt, pos.bearing);
		notifyCameraChange();
	}

	void notifyCameraChange() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
			}
		});
	}

	/** Camera that fits the bounds into the viewport less the padding, facing north, no tilt. */
	private CameraPosition fitBounds(LatLngBounds bounds, int padding) {
		View view = fragment.getView();
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
		}
		float density = view.getResources().getDisplayMetrics().density;
		double west = Projection.mercatorX(bounds.southwest.longitude);
		double east = Projection.mercatorX(bounds.northeast.longitude);
		if (east < west) east += 1;
		double north = Projection.mercatorY(bounds.northeast.latitude);
		double south = Projection.mercatorY(bounds.southwest.latitude);
		double w = Math.max(1, view.getWidth() - 2 * padding);
		double h = Math.max(1, view.getHeight() - 2 * padding);
		double scale = Math.min(w / ((east - west) * 256 * density), h / ((south - north) * 256 * density));
		float zoom = (float) (Math.log(scale) / Math.log(2));
		if (Float.isNaN(zoom) || zoom > MAX_ZOOM) zoom = MAX_ZOOM;
		LatLng target = Projection.fromMercator((west + east) / 2, (north + south) / 2);
		return new CameraPosition(target, zoom, 0, 0);
	}
}
