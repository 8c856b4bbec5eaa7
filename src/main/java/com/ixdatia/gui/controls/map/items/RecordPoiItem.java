/*
 * Shows a point as one marker whose icon a RecordDrawable draws from an icon name, a fill colour,
 * and server and active states. The setters change the drawable and set FLAG_DIRTY.
 * updateSelfOnMap then replaces the icon and position as flagged and clears the flags.
 * attachSelfToMap must run before updateSelfOnMap because it creates the marker.
 */
package com.ixdatia.gui.controls.map.items;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.gui.controls.map.MarkerUtils;
import com.ixdatia.gui.controls.map.drawables.RecordDrawable;
import com.ixdatia.gui.controls.map.items.base.PoiItem;
import com.ixdatia.gui.controls.map.layers.base.PoiItemsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class RecordPoiItem extends PoiItem<PoiItemsLayer>
{
    private static final String TAG = "RecordPoiItem";

    public static final int FLAG_DIRTY           = 0x00010000;

    private Marker marker;
    private RecordDrawable record_drawable;

    public RecordPoiItem()
    {
        super();

        this.record_drawable = new RecordDrawable();
    }

    /**
     * Only a change of state flags the icon, so repeated calls with the same value leave the flags
     * alone.
     */
    public void setActive(final boolean active)
    {
        Log.d(TAG, "setActive(), is_active:" + active);
        if (record_drawable.isActive() != active) {
            record_drawable.setActive(active);
            invalidate(FLAG_DIRTY);
        }
    }

    public void setData(final String animal_icon, final int fill_color, final boolean server)
    {
        Log.d(TAG, "setData(), icon:" + animal_icon + ", color:" + fill_color);
        final ScreenMetricsService screen_metrics = App.instance().getScreenMetrics();
        // The icon is 10% larger than MapPOISize, truncated to an int. For example, 40 gives 44
        // and 45 gives 49.
        final int size = (int)(screen_metrics.MapPOISize * 1.1f);

        record_drawable.setSize(size);
        record_drawable.setIconAndFillColor(animal_icon, fill_color);
        record_drawable.setServer(server);

        // Unlike setActive, this always flags the icon, even when nothing changed.
        invalidate(FLAG_DIRTY);
    }

    @Override
    public void attachSelfToMap(final GoogleMap map_view, final PoiItemsLayer layer)
    {
        Log.d(TAG, "attachSelfToMap()");
        marker = map_view.addMarker(getMarkerOptions());
    }

    @Override
    public void updateSelfOnMap(final GoogleMap map_view, final PoiItemsLayer layer)
    {
        Log.d(TAG, "updateSelfOnMap()");
        if (isInvalid(FLAG_DIRTY)) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(record_drawable.getBitmap()));
        }

        if (isInvalid(FLAG_DIRTY_POSITION)) {
            marker.setPosition(getPosition());
        }

        setValid();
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
     * Compares the given marker with this item's marker through MarkerUtils.equals.
     */
    @Override
    public boolean hasMarker(final Marker marker)
    {
        return MarkerUtils.equals(this.marker, marker);
    }

    private MarkerOptions getMarkerOptions()
    {
        // The anchor centres the icon on the position.
        final MarkerOptions options = new MarkerOptions()
            .anchor(0.5f, 0.5f)
            .draggable(false)
            .position(getPosition())
            .icon(BitmapDescriptorFactory.fromBitmap(record_drawable.getBitmap()));

        return options;
    }
}
