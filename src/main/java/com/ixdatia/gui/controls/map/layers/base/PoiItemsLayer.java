/*
 * Reconciles a layer's items with a fresh list of POIs by ID, so existing markers are refreshed
 * instead of rebuilt. Subclasses supply onCreatePoiItem and onUpdatePoiItem, and updatePoiItems
 * calls them.
 */
package com.ixdatia.gui.controls.map.layers.base;

import android.util.Log;

import com.ixdatia.common.model.POI;
import com.ixdatia.gui.controls.map.items.base.PoiItem;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base items layer associated with POIs
 */
public abstract class PoiItemsLayer<TItem extends PoiItem> extends ItemsLayer<TItem> {
    private final static String TAG = "PoiItemsLayer";

    protected PoiItemsLayer(GoogleMap map) {
        super(map);
    }

    protected void updatePoiItems(List<? extends POI> pois) {
        // A null list throws here before any item changes.
        Log.d(TAG, "updatePoiItems(), pois:" + pois.size());

        // Prepare hash for search
        HashMap<UUID, POI> poi_hash = new HashMap<UUID, POI>();
        {
            for (POI poi : pois) {
                // When two POIs share an ID, the first one in the list is kept and later ones are
                // ignored.
                if (!poi_hash.containsKey(poi.getID())) {
                    Log.d(TAG, "adding to poi hash:" + poi.getID());
                    poi_hash.put(poi.getID(), poi);
                }
            }
        }

        // Update existing
        for (int i = 0; i < items.size(); i++) {
            TItem item = items.get(i);

            UUID poi_id = item.getID();
            if (poi_hash.containsKey(poi_id)) {
                Log.d(TAG, "update existing POI:" + poi_id);
                POI poi = poi_hash.get(poi_id);
                onUpdatePoiItem(item, poi);

                // Dropping the matched entry leaves in the hash only POIs that have no item yet.
                poi_hash.remove(poi_id);
            } else {
                Log.d(TAG, "remove existing POI:" + poi_id);
                removeItem(item); // will shrink list
                // Stepping back keeps the loop from skipping the item that moved into this index.
                // Example: items A, B with POIs B, C removes A, updates B, then adds C.
                i--;
            }
        }

        // Add not matched POIs
        for (Map.Entry<UUID, POI> entry : poi_hash.entrySet()) {
            POI poi = entry.getValue();
            Log.d(TAG, "add new POI:" + poi.getID());
            addItem(onCreatePoiItem(poi));
        }
    }

    protected abstract TItem onCreatePoiItem(POI poi);
    protected abstract void onUpdatePoiItem(TItem item, POI poi);
}
