/*
 * Keeps the map's tag markers in step with the tags service's current list and lets callers rotate
 * them with the camera. updateData clears the layer through the base class when it is hidden.
 * Otherwise it reconciles the items by POI ID, creating or refreshing each marker through
 * onCreatePoiItem and onUpdatePoiItem.
 */
package com.ixdatia.gui.controls.map.layers;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.settings.TagsService;
import com.ixdatia.gui.controls.map.items.TagPoiItem;
import com.ixdatia.gui.controls.map.layers.base.PoiItemsLayer;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * Map tags layer
 */
public class TagsLayer extends PoiItemsLayer<TagPoiItem> {
    private final static String TAG = "TagsLayer";

    public TagsLayer(GoogleMap map) {
        super(map);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "updateData()");

        // This must run before the visibility check, because it is what removes the markers once
        // the layer is hidden.
        super.updateData();

        if (isVisible()) {
            try {
                TagsService tags = App.instance().getTags();
                List<TagInfo> list = tags.getActualTags();
                updatePoiItems(list);
            } catch (Throwable ex) {
                ex.printStackTrace();
                AppExceptionHandler.logError(ex, "TagsLayer.updateData():");
            }
        }
    }

    public void setCameraBearing(float camera_bearing) {
        // Only items already in the layer receive the bearing; this method keeps no copy of it.
        for (TagPoiItem item : items) {
            item.setCameraBearing(camera_bearing);
        }
    }

    @Override
    protected TagPoiItem onCreatePoiItem(POI poi) {
        Log.d(TAG, "onCreatePoiItem()");

        TagPoiItem item = new TagPoiItem();
        Log.d(TAG, "position:" + item.getPosition());
        onUpdatePoiItem(item, poi);
        return item;
    }

    @Override
    protected void onUpdatePoiItem(TagPoiItem item, POI poi) {
        Log.d(TAG, "onUpdatePoiItem(), icon:" + poi.getIcon() +
                ", d:" + poi.getDirection() +
                ", n:" + poi.getName() +
                ", s:" + poi.isServer());

        item.setPoi(poi);
        // Unlike PositionLayer, this passes the POI's own direction and server flag, and the last
        // argument is always true.
        item.setData(poi.getIcon(), poi.getDirection(), poi.getName(), poi.isServer(), true);
    }
}
