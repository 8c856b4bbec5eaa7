// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An icon: an app-drawn bitmap or a drawable resource id (decoded by whoever draws it). */
public final class BitmapDescriptor {
	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
