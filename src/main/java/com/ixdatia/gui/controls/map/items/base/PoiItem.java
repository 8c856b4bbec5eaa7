/*
 * Position item bound to a POI: setPoi also copies its coordinates, and getID needs setPoi called
 * first.
 */
package com.ixdatia.gui.controls.map.items.base;

import com.ixdatia.common.model.POI;

import java.util.UUID;

public abstract class PoiItem<TLayer> extends PositionItem<TLayer> {

    private POI poi;

    public void setPoi(POI poi) {
        this.poi = poi;

        setPosition(poi);
    }

    public POI getPoi() {
        return poi;
    }

    public UUID getID() {
        return poi.getID();
    }
}
