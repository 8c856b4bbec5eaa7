/*
 * Builds the editable general section of a tag: name, date, time, icon, visibility, expiry date,
 * pictures and comments, in that display order. Every cell gets the parent sectioned adapter and
 * the same TagInfo. Cells go through addCell from EditSectionAdapter rather than straight into a
 * cell list as in the read-only sections.
 */
package com.ixdatia.gui.adapters.tag;

import android.content.Context;

import com.ixdatia.common.App;
import com.ixdatia.common.iconproviders.TagIconsService;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.DateTextCell;
import com.ixdatia.gui.adapters.cells.IconCell;
import com.ixdatia.gui.adapters.cells.NullableDateTextCell;
import com.ixdatia.gui.adapters.cells.PicturesCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.adapters.cells.TimeTextCell;
import com.ixdatia.gui.adapters.cells.tag.VisibilityTypeTextCell;
import com.ixdatia.hunting.R;

public class CommonTagSectionAdapter extends EditSectionAdapter<TagInfo> {

    public CommonTagSectionAdapter(Context context, SectionedAdapter parent, TagInfo tag) {
        super(context, tag);

        addCell(new TextCell<TagInfo>(parent, "name", -1, R.string.tag_name, tag, true, 60));

        // The date cell and the time cell are both given the "time" key, so two editors address
        // one property of the tag.
        addCell(new DateTextCell<TagInfo>(parent, "time", R.drawable.icon_calender, R.string.tag_date, tag));
        addCell(new TimeTextCell<TagInfo>(parent, "time", R.drawable.icon_clock, R.string.tag_time, tag));

        // The icon cell draws its choices from the tag icon service held by the App singleton, so
        // App must be set up before this adapter is built.
        TagIconsService tag_icons = App.instance().getTagIcons();
        addCell(new IconCell<TagInfo>(parent, "icon", -1, R.string.tag_icon, tag, tag_icons));
        addCell(new VisibilityTypeTextCell<TagInfo>(parent, "visibility", -1, R.string.tag_visibility, tag));

        addCell(new NullableDateTextCell<TagInfo>(parent, "expire_date", true, -1, R.string.expire_date, R.string.never_expires, tag));

        addCell(new PicturesCell<TagInfo>(parent, "pictures", R.string.tag_pictures, tag));
        addCell(new TextCell<TagInfo>(parent, "comments", -1, R.string.tag_comments, tag, false, 255));
	}

}
