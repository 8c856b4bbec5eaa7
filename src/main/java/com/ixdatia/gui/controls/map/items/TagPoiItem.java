/*
 * Shows one point of interest as a single Google Maps marker whose icon is a bitmap drawn by a
 * TagDrawable. setData and setCameraBearing only change the drawable and raise dirty flags. The
 * layer then calls attachSelfToMap to create the marker, updateSelfOnMap to push whichever of icon
 * and position were flagged, and detachSelfFromMap to remove it. updateSelfOnMap assumes
 * attachSelfToMap has already created the marker.
 */
package com.ixdatia.gui.controls.map.items;

import android.util.Log;

import com.ixdatia.gui.controls.map.MarkerUtils;
import com.ixdatia.gui.controls.map.drawables.TagDrawable;
import com.ixdatia.gui.controls.map.items.base.PoiItem;
import com.ixdatia.gui.controls.map.layers.base.PoiItemsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class TagPoiItem extends PoiItem<PoiItemsLayer> {

    private static final String TAG = "TagPoiItem";

    private Marker marker;

    /**
     * Bit 16, kept apart from FLAG_DIRTY_POSITION (bit 0) so the two can be combined in one mask
     * and tested separately.
     */
    public static final int FLAG_DIRTY_ICON = 65536;
    public static final int FLAG_DIRTY_ALL = FLAG_DIRTY_ICON
            | FLAG_DIRTY_POSITION;

    private TagDrawable tag_drawable = new TagDrawable();

    public void setData(String icon, int direction, String name,
            boolean is_server,
            boolean is_active) {

        tag_drawable.setIcon(icon);
        tag_drawable.setDirection(direction);
        tag_drawable.setName(name);
        tag_drawable.setServer(is_server);
        tag_drawable.setActive(is_active);

        // Any data change redraws the icon on the next updateSelfOnMap; the marker itself is not
        // touched here.
        invalidate(FLAG_DIRTY_ICON);
    }

    public void setCameraBearing(float camera_bearing) {
        tag_drawable.setCameraBearing(camera_bearing);
        if (tag_drawable.getDirection() != 0) {
            // if direction is zero then camera bearing does not affect tag
            // drawable
            invalidate(FLAG_DIRTY_ICON);
        }
    }

    @Override
    public void attachSelfToMap(GoogleMap map, PoiItemsLayer layer) {
        Log.d(TAG, "attachSelfToMap()");

        marker = map.addMarker(getMarkerOptions());
    }

    @Override
    public void updateSelfOnMap(GoogleMap map, PoiItemsLayer layer) {
        Log.d(TAG, "updateSelfOnMap()");

        // Icon and position are refreshed independently, so a tag that only moved keeps its
        // current bitmap.
        if (isInvalid(FLAG_DIRTY_ICON)) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    tag_drawable.getBitmap()));
        }

        if (isInvalid(FLAG_DIRTY_POSITION)) {
            marker.setPosition(getPosition());
        }

        // Clears every dirty bit at once, including any not handled above.
        setValid();
    }

    @Override
    public void detachSelfFromMap(GoogleMap map_view, PoiItemsLayer layer) {
        Log.d(TAG, "detachSelfFromMap()");

        if (marker != null) {
            Log.d(TAG, "Detaching marker with id:" + marker.getId());
            marker.remove();
            marker = null;
        }
    }

    @Override
    public boolean hasMarker(Marker marker) {
        // Matches only the one marker; the stored field is null before attach and after detach.
        return MarkerUtils.equals(this.marker, marker);
    }

    /**
     * Builds the first marker centred on the position with the current bitmap; the dirty flags are
     * not cleared here, so the next updateSelfOnMap applies them again.
     */
    private MarkerOptions getMarkerOptions() {

        MarkerOptions options = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .draggable(false)
                .position(getPosition())
                .icon(BitmapDescriptorFactory.fromBitmap(
                        tag_drawable.getBitmap()));

        return options;
    }
}
