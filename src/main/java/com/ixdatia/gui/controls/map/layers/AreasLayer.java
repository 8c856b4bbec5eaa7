/*
 * Map layer that rebuilds its area items from the server overlays snapshot and turns map taps into
 * area-selection events. updateData runs the base update and then, while the layer is visible,
 * clears all items under the overlays lock. It either re-adds each area allowed by the
 * public-visibility setting or logs the load error when the service asks for it. dispatchMapClick
 * projects the tap to screen coordinates, hit-tests the items and always notifies the listener,
 * passing null when nothing was hit.
 */
package com.ixdatia.gui.controls.map.layers;

import android.graphics.Point;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.model.AreaInfo;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.gui.controls.map.items.AreaItem;
import com.ixdatia.gui.controls.map.layers.base.ItemsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class AreasLayer extends ItemsLayer<AreaItem> {

    private static final String TAG = "AreasLayer";

    public interface AreasLayerListener {
        void onAreaSelectionChange(AreaItem selected, Point src_point);
    }

    /**
     * Single optional listener; while it is null, selection changes go nowhere.
     */
    private AreasLayerListener listener;

    public void setListener(AreasLayerListener listener) {
        this.listener = listener;
    }

    private void fireSelectionChange(AreaItem selected, Point src_point) {
        if (listener != null) {
            listener.onAreaSelectionChange(selected, src_point);
        }
    }

    public AreasLayer(GoogleMap map) {
        super(map);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "updateData()");
        super.updateData();

        if (isVisible()) { // data is only reloaded while the layer is visible
            final ServerOverlaysService server_overlays = App.instance()
                    .getServerOverlays();

            // The error state and the area list are both read under the service's own sync root.
            synchronized (server_overlays.syncRoot()) {
                clear(); // can be cleared even if current error is not null

                if (server_overlays.getCurrentError() == null) {
                    LayersService layers = App.instance().getLayers();

                    // With show_public off, areas whose visibility is PUBLIC are skipped and all
                    // others are added.
                    boolean hide_public = !layers.getAreasLayerInfo().show_public;

                    for (AreaInfo area : server_overlays.getCurrentAreas()) {
                        if (hide_public
                                && area.visibility == VisibilityType.PUBLIC) {
                            continue;
                        } else {
                            addItem(new AreaItem(area));
                        }
                    }
                } else if (server_overlays.needReportCurrentError()) {
                    AppExceptionHandler.logError(
                            server_overlays.getCurrentError(),
                            "Load areas error:\n");
                }
            }
        }
    }

    public void setZoomLevel(float zoom_level) {
        // Forwards the camera zoom to every current area item.
        for (AreaItem item : items) {
            item.setZoomLevel(zoom_level);
        }
    }

    public boolean dispatchMapClick(LatLng ll) {
        Projection proj = map.getProjection();
        Point scr_point = proj.toScreenLocation(ll);

        AreaItem selected = hitTest(ll, scr_point);

        // Fires on a miss too, with null, so a tap on empty map still reaches the listener.
        fireSelectionChange(selected, scr_point);

        // True tells the caller an area took the click.
        return selected != null;
    }
}
