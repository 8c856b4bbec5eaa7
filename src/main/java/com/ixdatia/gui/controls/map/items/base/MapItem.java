/*
 * Base for each object a map layer draws: subclasses create, update and remove their own Google
 * Maps objects through three abstract lifecycle methods, typed by their owning layer. A bit mask
 * records what changed between updates; invalidate ORs bits in and setValid clears them all. The
 * bounds, hit-test and marker hooks default to doing nothing or reporting no match.
 */
package com.ixdatia.gui.controls.map.items.base;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public abstract class MapItem<TLayer> {

    private int dirty_flags;

    public static final int TAP_PIXELS_ACCURACY = 20;
    public static final float DEFAULT_STROKE_WIDTH = 5.0f;

    protected void invalidate(int flags) {
        dirty_flags |= flags;
    }

    /**
     * True if any bit of the argument is set, so a combined mask tests for either change.
     */
    protected boolean isInvalid(int flag) {
        return (dirty_flags & flag) != 0;
    }

    protected void setValid() {
        dirty_flags = 0;
    }

    public abstract void attachSelfToMap(GoogleMap map, TLayer layer);

    public abstract void updateSelfOnMap(GoogleMap map, TLayer layer);

    public abstract void detachSelfFromMap(GoogleMap map, TLayer layer);

    public void includeBounds(LatLngBounds.Builder bounds) {
    }

    public boolean hitTest(GoogleMap map, LatLng ll, Point pt) {
        return false;
    }

    public boolean hasMarker(Marker marker) {
        return false;
    }
}
