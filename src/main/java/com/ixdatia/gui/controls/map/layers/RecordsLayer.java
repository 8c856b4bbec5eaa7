/*
 * Keeps the map's record markers in step with the records service's current list, reusing markers
 * by POI ID through the base class reconciliation. updateData first lets the base class clear
 * everything when the layer is hidden, and queries records only when the layer is visible.
 */
package com.ixdatia.gui.controls.map.layers;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.settings.RecordsService;
import com.ixdatia.gui.controls.map.items.RecordPoiItem;
import com.ixdatia.gui.controls.map.layers.base.PoiItemsLayer;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * Map records layer
 */
public class RecordsLayer extends PoiItemsLayer<RecordPoiItem> {
    private static final String TAG = "RecordsLayer";

    public RecordsLayer(GoogleMap map) {
        super(map);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "updateData()");
        super.updateData();

        if (isVisible()) {
            try {
                RecordsService records = App.instance().getRecords();
                List<RecordInfo> list = records.getActualRecords();
                // Errors are printed and logged but not rethrown, so on failure the markers from
                // the last successful update stay.
                updatePoiItems(list);
            } catch (Throwable ex) {
                ex.printStackTrace();
                AppExceptionHandler.logError(ex, "RecordsLayer.update():");
            }
        }
    }

    @Override
    protected RecordPoiItem onCreatePoiItem(POI poi) {
        RecordPoiItem item = new RecordPoiItem();
        onUpdatePoiItem(item, poi);
        return item;
    }

    @Override
    protected void onUpdatePoiItem(RecordPoiItem item, POI poi) {
        // The cast assumes every POI passed in is a RecordInfo; any other type throws
        // ClassCastException.
        RecordInfo record = (RecordInfo) poi;
        item.setPoi(poi);
        item.setData(record.animal_icon, record.type_color, record.isServer());
    }
}
