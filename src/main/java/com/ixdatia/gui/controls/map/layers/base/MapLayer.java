/*
 * Base for map layers: keeps the GoogleMap they draw on and a visibility flag that starts as true.
 */
package com.ixdatia.gui.controls.map.layers.base;

import com.google.android.gms.maps.GoogleMap;

public abstract class MapLayer {
    protected GoogleMap map;

    private boolean visible = true;

    protected MapLayer(GoogleMap map) {
        this.map = map;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isVisible() {
        return visible;
    }
}
