/*
 * Builds the editable section for a gallery item's name, date, time and comments, one cell each,
 * all bound to the same item and given the parent sectioned adapter.
 */
package com.ixdatia.gui.adapters.gallery;

import android.content.Context;

import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.DateTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.adapters.cells.TimeTextCell;
import com.ixdatia.hunting.R;

public class CommonGallerySectionAdapter extends EditSectionAdapter<GalleryInfo>
{
    public CommonGallerySectionAdapter(Context context, SectionedAdapter parent, GalleryInfo item)
    {
        super(context, item);

        addCell(new TextCell<>(parent, "name", -1, R.string.gallery_name, item, true, 60));
        // The date cell and the following time cell both use the key "time" of the same item.
        addCell(new DateTextCell<>(parent, "time", R.drawable.icon_calender, R.string.gallery_date, item));
        addCell(new TimeTextCell<>(parent, "time", R.drawable.icon_clock, R.string.gallery_time, item));
        addCell(new TextCell<>(parent, "comments", -1, R.string.gallery_comments, item, false, 255));
    }
}
