// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.UiSettings):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps;

/** Keeps the flags set; the stand-in draws no controls and handles no gestures. */
public final class UiSettings {
	boolean compassEnabled = true;
	boolean zoomControlsEnabled = true;
	boolean scrollGesturesEnabled = true;
	boolean zoomGesturesEnabled = true;
	boolean tiltGesturesEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
