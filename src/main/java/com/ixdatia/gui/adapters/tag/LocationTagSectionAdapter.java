/*
 * Extends the shared location section with two tag rows, ground height and direction. It also
 * makes the whole section's read-only state follow the tag.
 */
package com.ixdatia.gui.adapters.tag;

import android.content.Context;

import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.adapters.base.LocationSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.GeoDirectionTextCell;
import com.ixdatia.gui.adapters.cells.NumberTextCell;
import com.ixdatia.hunting.R;

public class LocationTagSectionAdapter extends LocationSectionAdapter<TagInfo> {

    /**
     * Kept so isReadOnly asks the tag on every call instead of fixing the state at construction.
     */
    private TagInfo tag_info;

    public LocationTagSectionAdapter(Context context, SectionedAdapter parent, TagInfo tag_info) {
		super(context, parent, tag_info);

        this.tag_info = tag_info;

        {
            NumberTextCell<TagInfo> cell = new NumberTextCell<TagInfo> (
                    parent, "ground_height", -1, R.string.tag_ground_height, tag_info, true);
            // Ground height goes through the distance converter, which converts from the stored
            // standard value for display.
            cell.setConverter(DistanceConverter.instance);
            addCell(cell);
        }

        addCell(new GeoDirectionTextCell<TagInfo>(parent, "direction", -1, R.string.tag_direction, tag_info));
	}


    @Override
    public boolean isReadOnly() {
        return tag_info.isReadOnly();
    }

}
