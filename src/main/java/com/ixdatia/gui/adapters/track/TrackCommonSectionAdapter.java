/*
 * Builds the editable general section of a track: name and comments text cells tied to the parent
 * adapter, followed by a graph cell.
 */
package com.ixdatia.gui.adapters.track;

import android.content.Context;

import com.ixdatia.common.model.TrackBase;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.adapters.cells.track.GraphIconCell;
import com.ixdatia.hunting.R;

public class TrackCommonSectionAdapter extends EditSectionAdapter<TrackBase> {

	public TrackCommonSectionAdapter(Context context, SectionedAdapter parent, TrackBase track) {
		super(context, track);
		addCell(new TextCell<TrackBase>(parent, "name", -1, R.string.track_name, track, true, 60));
		addCell(new TextCell<TrackBase>(parent, "comments", -1, R.string.track_comments, track, false, 255));
        // The graph cell gets a null parent, unlike the two text cells above it.
        addCell(new GraphIconCell(null, "graph", R.string.track_graph, track));
	}
	
}
