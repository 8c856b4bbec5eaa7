/*
 * Builds a read-only list of track statistics: start and end date, duration, length, average speed
 * and group. Each row is filled from the TrackBase passed in.
 */
package com.ixdatia.gui.adapters.track;

import android.content.Context;

import com.ixdatia.common.model.TrackBase;
import com.ixdatia.gui.adapters.base.DisplaySectionAdapter;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class TrackStatsSectionAdapter extends DisplaySectionAdapter<TrackBase> {

	public TrackStatsSectionAdapter(Context context, TrackBase track) {
		super(context);
        // Each row names its TrackBase method as a string, so the compiler does not check it.
        // getLengthText, getAvgSpeedText and getGroupText are the same methods the track list
        // calls directly.
        cells.add(new TextCell<TrackBase>(null, "from_date", -1, R.string.track_fromdate, track, "getFromDateText"));
        cells.add(new TextCell<TrackBase>(null, "till_date", -1, R.string.track_tilldate, track, "getTillDateText"));
        cells.add(new TextCell<TrackBase>(null, "duration", -1, R.string.track_duration, track, "getDurationText"));
        cells.add(new TextCell<TrackBase>(null, "length", -1, R.string.track_length, track, "getLengthText"));
        cells.add(new TextCell<TrackBase>(null, "avgspeed", -1, R.string.track_avgspeed, track, "getAvgSpeedText"));
        cells.add(new TextCell<TrackBase>(null, "group", -1, R.string.track_group, track, "getGroupText"));
	}
}
