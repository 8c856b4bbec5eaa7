/*
 * Shows one fixed pin marker at a position and moves it when the position is flagged dirty. The
 * marker is added in attachSelfToMap, which must run before updateSelfOnMap, and it is removed and
 * nulled in detachSelfFromMap.
 */
package com.ixdatia.gui.controls.map.items;

import android.util.Log;

import com.ixdatia.gui.controls.map.MarkerUtils;
import com.ixdatia.gui.controls.map.items.base.PoiItem;
import com.ixdatia.gui.controls.map.layers.base.PoiItemsLayer;
import com.ixdatia.hunting.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GeoPointItem extends PoiItem<PoiItemsLayer>
{
    private static final String TAG = "GeoPointItem";

    private Marker marker;

    @Override
    public void attachSelfToMap(final GoogleMap map_view, final PoiItemsLayer layer)
    {
        Log.d(TAG, "attachSelfToMap()");
        this.marker = map_view.addMarker(getMarkerOptions());
    }

    @Override
    public void updateSelfOnMap(final GoogleMap map_view, final PoiItemsLayer layer)
    {
        Log.d(TAG, "updateSelfOnMap()");

        // Flags are cleared only when the position was dirty, and no other flag is read here.
        if (isInvalid(FLAG_DIRTY_POSITION)) {
            marker.setPosition(getPosition());
            setValid();
        }
    }

    @Override
    public void detachSelfFromMap(final GoogleMap map_view, final PoiItemsLayer layer)
    {
        Log.d(TAG, "detachSelfFromMap()");
        if (marker != null) {
            Log.d(TAG, "Detaching marker with id:" + marker.getId());
            marker.remove();
            marker = null;
        }
    }

    /**
     * Matches the given marker against this item's own marker through MarkerUtils.equals. After
     * detach the stored marker is null.
     */
    @Override
    public boolean hasMarker(final Marker marker)
    {
        return MarkerUtils.equals(this.marker, marker);
    }

    private MarkerOptions getMarkerOptions()
    {
        // The anchor puts the bottom centre of the icon on the position.
        final MarkerOptions options = new MarkerOptions()
            .anchor(0.50f, 1.0f)
            .draggable(false)
            .position(getPosition())
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position));

        return options;
    }
}
