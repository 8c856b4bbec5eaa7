/*
 * Edit section for a POI entity with an address text cell bound to the location field and a
 * position cell bound to the position field. Both cells pass -1 so no icon shows, and both report
 * changes to the parent adapter.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;

import com.ixdatia.common.model.POI;
import com.ixdatia.gui.adapters.cells.PositionTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class LocationSectionAdapter<T extends POI> extends EditSectionAdapter<T> {
	public LocationSectionAdapter(Context context, SectionedAdapter parent, T entity) {
		super(context, entity);
		addCell(new TextCell<T>(parent, "location", -1, R.string.tag_address, entity, false, 255));
		addCell(new PositionTextCell<T>(parent, "position", -1, R.string.tag_position, entity));
	}
}
