/*
 * Location section for a journal record. The base LocationSectionAdapter builds its cells in super
 * first, then this adds a hunting-area picker filled from RecordDao and bound to the same record.
 */
package com.ixdatia.gui.adapters.record;

import android.content.Context;

import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.gui.adapters.base.LocationSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.hunting.R;

public class LocationRecordSectionAdapter extends LocationSectionAdapter<RecordInfo>
{
	public LocationRecordSectionAdapter(Context context, SectionedAdapter parent, RecordInfo record)
	{
		super(context, parent, record);
		
		addCell(new SpinnerTextCell<RecordInfo>(parent, "hunting_area", R.string.journal_hunting_area, record, RecordDao.getHuntingAreas()));
	}
}
