/*
 * Shows one active point of interest on a Google map together with the other points of the same
 * kind. updateData rebuilds the layer from scratch. It picks a source list by the active POI's
 * runtime type, adds every listed POI whose ID differs from the active one, then adds the active
 * POI last. onCreatePoiItem chooses the item class by the same type test, and onUpdatePoiItem
 * fills the item, comparing each POI's ID with the active one so only the match is flagged active.
 */
package com.ixdatia.gui.controls.map.layers;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.RecordsLayerInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.settings.RecordsService;
import com.ixdatia.common.settings.TagsService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.controls.map.items.GeoPointItem;
import com.ixdatia.gui.controls.map.items.RecordPoiItem;
import com.ixdatia.gui.controls.map.items.TagPoiItem;
import com.ixdatia.gui.controls.map.items.base.PoiItem;
import com.ixdatia.gui.controls.map.layers.base.PoiItemsLayer;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.UUID;

/**
 * Map active position layer
 */
public class PositionLayer extends PoiItemsLayer<PoiItem> {
    public static final String TAG = "PositionLayer";

    /**
     * The active POI. While it is null, updateData leaves the layer empty, and onUpdatePoiItem
     * reads its ID, so it must be set before items are built.
     */
    private POI poi;

    public void setPoi(POI poi) {
        this.poi = poi;
    }

    public PositionLayer(GoogleMap map) {
        super(map);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "updateData()");
        // Clearing first means items from a previous active POI never stay on the map, even when
        // the new POI is null.
        clear();

        if (poi != null) {
            List<? extends POI> points = null;

            // A failure while loading the list is only printed; points stays null and the layer
            // then holds just the active POI.
            try {
                if (poi instanceof TagInfo) {
                    TagsService tags = App.instance().getTags();
                    points = tags.getAllTags(false, null);
                } else if (poi instanceof RecordInfo) {
                    LayersService layers = App.instance().getLayers();
                    RecordsLayerInfo layer_info = layers.getRecordsLayerInfo();

                    RecordsService records = App.instance().getRecords();
                    // Records are limited to the date range currently set on the records layer
                    // info.
                    points = records.getAllRecords(layer_info.from_date, layer_info.till_date, false, null);
                } else if (poi instanceof GeoPoint) {
                    // just add active poi
                } else {
                    AppAssert.fire();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            // добавить все не активные метки
            if (points != null) {
                Log.d(TAG, "list size:" + points.size());

                // Skipping this ID keeps the active POI from appearing twice, since it is added
                // separately below.
                UUID poi_id = poi.getID();

                for (POI _poi : points) {
                    if (!poi_id.equals(_poi.getID())) {
                        Log.d(TAG, "adding not active poi:" + _poi);
                        addItem(onCreatePoiItem(_poi));
                    }
                }
            }

            // добавить активный poi
            addItem(onCreatePoiItem(poi));

        }
    }

    @Override
    protected PoiItem onCreatePoiItem(POI poi) {
        Log.d(TAG, "onCreatePoiItem(), poi:" + poi);

        // For a POI that is none of the three types this stays null, and addItem then skips it.
        PoiItem poi_item = null;
        if (poi instanceof TagInfo) {
            poi_item = new TagPoiItem();
            onUpdatePoiItem(poi_item, poi);
        } else if (poi instanceof RecordInfo) {
            poi_item = new RecordPoiItem();
            onUpdatePoiItem(poi_item, poi);
        } else if (poi instanceof GeoPoint) {
            poi_item = new GeoPointItem();
            onUpdatePoiItem(poi_item, poi);
        }
        return poi_item;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdatePoiItem(PoiItem item, POI poi) {
        Log.d(TAG, "onUpdatePoiItem(), icon:" + poi.getIcon() +
                ", d:" + poi.getDirection() +
                ", n:" + poi.getName() +
                ", s:" + poi.isServer());

        // With an active ID of X, only the item whose POI ID is X is marked active: tag items get
        // it as the last setData argument, and record items get it through setActive.
        UUID poi_id = this.poi.getID();
        if (poi instanceof TagInfo) {
            TagPoiItem tag_item = (TagPoiItem) item;
            tag_item.setPoi(poi);

            AppAssert.isFalse(poi.isServer());
            // Direction is fixed at 0 and the server flag at false here, while TagsLayer passes
            // the POI's own values.
            tag_item.setData(poi.getIcon(), 0, poi.getName(), false, poi_id.equals(poi.getID()));
        } else if (poi instanceof RecordInfo) {
            RecordPoiItem record_item = (RecordPoiItem) item;
            record_item.setPoi(poi);

            record_item.setActive(poi_id.equals(poi.getID()));

            RecordInfo record = (RecordInfo) poi;

            record_item.setData(record.animal_icon, record.type_color, false);
        } else if (poi instanceof GeoPoint) {
            GeoPointItem pos_item = (GeoPointItem) item;
            pos_item.setPoi(poi);
        } else {
            AppAssert.fire();
        }
    }
}
