/*
 * Holds one layer's map items in a list and keeps that list and the map in step. addItem attaches
 * an item before storing it, and removeItem and clear detach items as they drop them. Hit tests,
 * marker lookups and bounds all walk the list in insertion order, so the first matching item wins.
 * Subclasses build on updateData, whose base version only clears the layer when it is hidden.
 */
package com.ixdatia.gui.controls.map.layers.base;

import android.graphics.Point;

import com.ixdatia.gui.controls.map.items.base.MapItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * Items layer (base class)
 */
public abstract class ItemsLayer<TItem extends MapItem> extends MapLayer {
    protected ArrayList<TItem> items = new ArrayList<TItem>();

    protected ItemsLayer(GoogleMap map) {
        super(map);
    }

    public void updateData() {
        // очистить все метки, если слой скрыт
        if (!isVisible()) {
            clear();
        }
    }

    public void refresh() {
        for (TItem item : items) {
            updateItem(item);
        }
    }

    public void includeBounds(LatLngBounds.Builder builder) {
        for (TItem item : items) {
            item.includeBounds(builder);
        }
    }

    /**
     * Returns null when no item reports a hit.
     */
    public TItem hitTest(LatLng point, Point src_point) {
        for (TItem item : items) {
            if (item.hitTest(map, point, src_point)) {
                return item;
            }
        }

        return null;
    }


    public TItem getByMarker(Marker marker) {
        for (TItem item : items) {
            if (item.hasMarker(marker)) {
                return item;
            }
        }

        return null;
    }

    /**
     * @return Полные границы всех меток, если метки не отображаются, вернет null
     */
    public LatLngBounds getBounds() {
        LatLngBounds bounds = null;

        // An empty layer skips the builder, and build throws IllegalStateException when no item
        // added a point, so both cases return null.
        if (items.size() != 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // цикл по всем  меткам
            for (TItem item : items) {
                item.includeBounds(builder);
            }
            // попытаться получить границы областьия
            try {
                // строим
                bounds = builder.build();
            } catch (IllegalStateException ex) {
                // if no locations included, returning null
            }
        }

        return bounds;
    }

    public void clear() {
        // удалить все метки
        for (TItem item : items) {
            item.detachSelfFromMap(map, this);
        }
        // очистить список
        items.clear();
    }

    public void addItem(TItem item) {
        // Null items are ignored, such as the null a subclass returns for an unknown POI type.
        if (item != null) {
            item.attachSelfToMap(map,this);
            items.add(item);
        }
    }

    public void updateItem(TItem item) {
        if (item != null) {
            item.updateSelfOnMap(map,this);
        }
    }

    public void removeItem(TItem item) {
        if (item != null) {
            // The item leaves the list before it is detached, so callers that iterate by index,
            // like PoiItemsLayer, must step back one index afterwards.
            items.remove(item);
            item.detachSelfFromMap(map, this);
        }
    }
}
