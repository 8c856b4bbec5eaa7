// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.MapInspector, not part of the API):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

/** Test read-back of what is on a stand-in map, and user clicks on it. */
public final class MapInspector {
	private MapInspector() {
	}

	public static List<Marker> getMarkers(GoogleMap map) {
		return new ArrayList<Marker>(map.markers);
	}

	public static List<Polyline> getPolylines(GoogleMap map) {
		return new ArrayList<Polyline>(map.polylines);
	}

	public static List<Polygon> getPolygons(GoogleMap map) {
		return new ArrayList<Polygon>(map.polygons);
	}

	public static List<Circle> getCircles(GoogleMap map) {
		return new ArrayList<Circle>(map.circles);
	}

	/** A tap on the map away from any marker. */
	public static void clickMap(GoogleMap map, LatLng point) {
		if (map.mapClickListener != null) map.mapClickListener.onMapClick(point);
	}

	/** A tap on a marker. */
	public static boolean clickMarker(GoogleMap map, Marker marker) {
		return map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
	}
}
