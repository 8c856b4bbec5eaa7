/*
 * Shows a track as a single tinted track icon and offers no dialog. Of the ImagesCell picture
 * slots, the first two are hidden. The third shows icon_track, colored by the track's color
 * filter, and is made non-clickable.
 */
package com.ixdatia.gui.adapters.cells.track;

import android.view.View;

import com.ixdatia.common.model.TrackBase;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.adapters.cells.ImagesCell;
import com.ixdatia.hunting.R;

public class GraphIconCell extends ImagesCell<TrackBase> {

    public GraphIconCell(Object adapter, String key, int name_id, TrackBase obj) {
        super(adapter, key, -1, name_id, obj);
    }

    @Override
    public boolean hasDialog() {
        return false;
    }

    @Override
    protected void populateHolder(BaseCell.BaseViewHolder holder) {
        super.populateHolder(holder);
        ImagesCell.ImagesViewHolder h = (ImagesCell.ImagesViewHolder)holder;
        // A holder with fewer than three picture views throws here; the exception is printed and
        // the row may be left only partly set.
        try {
            h.iv_pictures[0].setVisibility(View.GONE);
            h.iv_pictures[1].setVisibility(View.GONE);
            h.iv_pictures[2].setVisibility(View.VISIBLE);
            h.iv_pictures[2].setClickable(false);
            TrackBase track = getObject();
            h.iv_pictures[2].setImageResource(R.drawable.icon_track);
            h.iv_pictures[2].setColorFilter(track.getColorFilter());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
