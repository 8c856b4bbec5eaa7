/*
 * Assembles the tag editor from a general section and a location section, both editing the same
 * TagInfo. It calls update() once both sections are added.
 */
package com.ixdatia.gui.adapters.tag;

import android.content.Context;

import com.ixdatia.common.model.TagInfo;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class TagEditSectionedAdapter extends EditSectionedAdapter {

    public TagEditSectionedAdapter(Context context, TagInfo tag) {
        super(context);

        addSection(null, new CommonTagSectionAdapter(context, this, tag));
        addSection("", new LocationTagSectionAdapter(context, this, tag));

        update();
    }
}
