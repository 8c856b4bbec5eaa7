/*
 * Lists hunt table records as a flat list. Each row uses the hunt table child layout and is bound
 * by HTRecordsAdapter's RecordViewHolder, so the rows match the child rows of the expandable
 * table.
 */
package com.ixdatia.gui.adapters.hunttable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.common.model.HuntTableRecord;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;
import com.ixdatia.hunting.R;

public class HTAnimalAdapter extends BaseListSectionAdapter<HuntTableRecord> 
{
	//--------------------------------------------------
	// Constructor
	//--------------------------------------------------
	
	public HTAnimalAdapter(Context context)
	{
		super(context, R.layout.item_hunttable_child);
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent)
	{
		View view = super.getView(position, convert_view, parent);
		// The holder is cached in the row's tag on first use and rebound for each position.
		if (null == view.getTag())
		{
			view.setTag(new HTRecordsAdapter.RecordViewHolder(view));
		}
		HTRecordsAdapter.RecordViewHolder holder = (HTRecordsAdapter.RecordViewHolder)view.getTag();
		holder.populate(getList().get(position));
		return view;
	}
}
