/*
 * Adds a geographic position to a map item, raising FLAG_DIRTY_POSITION only when the coordinates
 * change.
 */
package com.ixdatia.gui.controls.map.items.base;

import android.util.Log;

import com.ixdatia.common.model.POI;
import com.google.android.gms.maps.model.LatLng;

public abstract class PositionItem<TLayer> extends MapItem<TLayer> {

    private static final String TAG = "PositionItem";

    public static final int FLAG_DIRTY_POSITION = 1;

    private LatLng position;

    public void setPosition(POI poi) {
        setPosition(poi.getLatitude(), poi.getLongitude());
    }

    public void setPosition(double latitude, double longitude) {
        Log.d(TAG, "setPosition(), latitude:" + latitude
                + ", longitude:" + longitude);
        // Exact double comparison: the first call always invalidates, and a repeat of identical
        // coordinates never does.
        if (position == null
                || position.latitude != latitude
                || position.longitude != longitude) {

            position = new LatLng(latitude, longitude);

            invalidate(FLAG_DIRTY_POSITION);
        }
    }

    public LatLng getPosition() {
        return position;
    }

}
