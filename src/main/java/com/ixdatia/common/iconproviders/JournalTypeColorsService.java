/*
 * Supplies journal-type colours from the journal_type_colors_array string resource, turned into
 * ints by Utils.colorToInt and shifted by one so that index 0 holds a white default. A colour id
 * is an index into that array. Index 0 draws a "no colour" image, and any other index draws a
 * colour-only RecordDrawable of 54 dip.
 */
package com.ixdatia.common.iconproviders;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdatia.common.App;
import com.ixdatia.common.iconproviders.base.ColorsIconProviderBase;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.controls.map.drawables.RecordDrawable;
import com.ixdatia.hunting.R;

public class JournalTypeColorsService extends ColorsIconProviderBase {
    public final static int DEFAULT_COLOR = 0xFFFFFFFF;

    private final int colors[];

    public JournalTypeColorsService(Context ctx) {
        String[] journal_type_colors = ctx.getResources().getStringArray(R.array.journal_type_colors_array);
        // The extra first slot keeps resource entry i at index i+1.
        colors = new int[journal_type_colors.length + 1];
        colors[0] = DEFAULT_COLOR;
        for(int i=0; i<journal_type_colors.length; i++)
            colors[i+1] = Utils.colorToInt(journal_type_colors[i]);
    }

    @Override
    protected int[] getColorsArray() {
        return colors;
    }

    @Override
    protected int getDefaultIconID() {
        // The default id 0 is the slot that createDrawable draws as "no colour".
        return 0;
    }

    @Override
    protected String getDefaultName() {
        return "";
    }

    @Override
    protected Drawable createDrawable(int color_id) {
        // color_id must be between 0 and the number of resource colours, or the array lookup below
        // throws.
        if(color_id == 0)
            return App.instance().getDrawable(R.drawable.journal_type_no_color);
        else {
            RecordDrawable drawable = new RecordDrawable();
            drawable.setSize(App.instance().getScreenMetrics().convertFromDIPs(54));
            drawable.setColorOnlyMode(true);
            drawable.setIconAndFillColor(null, getColorsArray()[color_id]);
            return drawable;
        }
    }
}
