/*
 * Offers twelve fixed user colours, each drawn as a 54 dip rounded square filled with that colour.
 * The colour id passed to createDrawable is an index into the colours array. The default icon id
 * is the red ARGB value itself, and its name is that colour turned into text by
 * Utils.colorToString.
 */
package com.ixdatia.common.iconproviders;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.ixdatia.common.App;
import com.ixdatia.common.iconproviders.base.ColorsIconProviderBase;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.common.utils.Utils;

public class UserColorsService extends ColorsIconProviderBase {
    public final static int DEFAULT_COLOR = 0xFFFF0000;

    /**
     * Entries are opaque ARGB ints. DEFAULT_COLOR equals the first entry.
     */
    private static final int[] colors = new int[]{0xFFFF0000, 0xFFFF00FF, //red, magenta
            0xFF993399, 0xFF431D6D, //purple
            0xFF00FF00, 0xFFFFFF00, //green, yellow
            0xFF999933, 0xFF6D431D, //olive, brown
            0xFF0000FF, 0xFF00FFFF, //blue, cyan
            0xFF339999, 0xFF1D6D43}; //teal, dark green

    @Override
    protected int[] getColorsArray() {
        return colors;
    }

    @Override
    protected int getDefaultIconID() {
        return DEFAULT_COLOR;
    }

    @Override
    protected String getDefaultName() {
        return Utils.colorToString(DEFAULT_COLOR);
    }

    @Override
    protected Drawable createDrawable(int color_id) {
        // color_id must be 0 to 11 for this lookup.
        return new ColorDrawable(getColorsArray()[color_id]);
    }

    public static class ColorDrawable extends ShapeDrawable {
        public ColorDrawable(int color) {
            // Eight radii give x and y for all four corners, in pixels, with no inner cut-out.
            super(new RoundRectShape(new float[]{8, 8, 8, 8, 8, 8, 8, 8}, null, null));
            getPaint().setColor(color);
            ScreenMetricsService sm = App.instance().getScreenMetrics();
            // Converted from dip so the swatch keeps one physical size on all screens.
            setIntrinsicHeight(sm.convertFromDIPs(54));
            setIntrinsicWidth(sm.convertFromDIPs(54));
        }
    }
}
