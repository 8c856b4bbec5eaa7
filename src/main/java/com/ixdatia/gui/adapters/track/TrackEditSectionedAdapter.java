/*
 * Assembles the track editor from an editable general section followed by a read-only statistics
 * section, both showing the same TrackBase.
 */
package com.ixdatia.gui.adapters.track;

import android.content.Context;

import com.ixdatia.common.model.TrackBase;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class TrackEditSectionedAdapter extends EditSectionedAdapter {

    public TrackEditSectionedAdapter(Context context, TrackBase track) {
        super(context);

        addSection(null, new TrackCommonSectionAdapter(context, this, track));
        addSection("", new TrackStatsSectionAdapter(context, track));
	}
}
