/*
 * Assembles the full record editor from four sections: common fields, location, weapon and
 * weather. All four are bound to one RecordInfo and use this adapter as their parent.
 */
package com.ixdatia.gui.adapters.record;

import android.content.Context;

import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class RecordEditSectionedAdapter extends EditSectionedAdapter
{
	public RecordEditSectionedAdapter(Context context, RecordInfo record)
	{
		super(context);
		
		addSection(null, new CommonRecordSectionAdapter(context, this, record));
		addSection("", new LocationRecordSectionAdapter(context, this, record));
		addSection("", new WeaponRecordSectionAdapter(context, this, record));
		addSection("", new WeatherRecordSectionAdapter(context, this, record));
		
		// Called only after all four sections are registered, so the update covers the whole
		// editor.
		update();
	}
}
