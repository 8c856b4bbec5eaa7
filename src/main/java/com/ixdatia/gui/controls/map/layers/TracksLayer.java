package com.ixdatia.gui.controls.map.layers;

import android.graphics.Point;

import com.ixdatia.common.model.TrackBase;
import com.ixdatia.gui.controls.map.items.TrackItem;
import com.ixdatia.gui.controls.map.layers.base.ItemsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Work with tracks
 */
public class TracksLayer extends ItemsLayer<TrackItem> {
    private TracksLayerListener listener;

    public void setListener(TracksLayerListener listener) {
        this.listener = listener;
    }

    /**
     * Called with a null selection when nothing was hit, so listeners must accept null.
     */
    private void fireSelectionChange(TrackItem selected, Point src_point) {
        if (listener != null) {
            listener.onTrackSelectionChange(selected, src_point);
        }
    }

    public TracksLayer(GoogleMap map) {
        super(map);
    }

    public void addTrack(TrackBase track) {
        // A null track is ignored.
        if (track != null) {
            addItem(new TrackItem(track));
        }
    }

    /**
     * Очистить все треки за исключением указанного
     *
     * @param track указанный трек
     */
    public void clearExcept(TrackBase track) {
        // в обратном порядке
        for (int i = items.size() - 1; i >= 0; i--) {
            TrackItem item = items.get(i);
            // Compares by reference, not by equals.
            if (item.getTrack() != track) {
                removeItem(item);
            }
        }
    }

    /**
     * @param ll clicked map coords
     * @return true if consumed
     */
    public boolean dispatchMapClick(LatLng ll) {
        Projection proj = map.getProjection();
        Point scr_point = proj.toScreenLocation(ll);

        // Only the first item in list order that matches the hit test is selected.
        TrackItem selected = hitTest(ll, scr_point);

        // Update track items selection
        for (TrackItem item: items) {
            // Deselects every other track, so at most one is selected at a time.
            item.setSelected(item == selected);
        }

        // Notify about current selection change
        fireSelectionChange(selected, scr_point);

        // An empty click still clears the selection and notifies the listener before returning
        // false.
        return selected != null;
    }

    /**
     * @param marker clicked map marker
     */
    public void dispatchMarkerClick(Marker marker) {
        TrackItem selected = getByMarker(marker);

        // Update track items selection
        for (TrackItem item: items) {
            item.setSelected(item == selected);
        }

        // Notify about current selection change
        Point scr_point = null;
        if (selected != null) {
            Projection proj = map.getProjection();
            scr_point = proj.toScreenLocation(marker.getPosition());
        }

        fireSelectionChange(selected, scr_point);
    }

    // Notifications about user tracks click
    public interface TracksLayerListener {
        void onTrackSelectionChange(TrackItem selected, Point src_point);
    }
}
