/*
 * Weapon section of the record editor, with weapon and ammunition pickers, ammunition quantity and
 * shot distance, all bound to the same RecordInfo. The pickers offer an add action that goes to
 * the hosting context when that context implements OnAddClickListener.
 */
package com.ixdatia.gui.adapters.record;

import android.content.Context;

import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.NumberTextCell;
import com.ixdatia.gui.adapters.cells.SpinnerWithAddTextCell;
import com.ixdatia.gui.controls.dialogs.OnAddClickListener;
import com.ixdatia.hunting.R;

public class WeaponRecordSectionAdapter extends EditSectionAdapter<RecordInfo>
{
	public WeaponRecordSectionAdapter(Context context, SectionedAdapter parent, RecordInfo record)
	{
		super(context, record);

		// Stays null when the context does not implement OnAddClickListener, and the pickers are
		// then built with a null listener.
		OnAddClickListener listener = null;
		if(context instanceof OnAddClickListener)
			listener = (OnAddClickListener)context;
		
		// Weapon and ammo choices are read from RecordDao once, when the section is built.
		addCell(new SpinnerWithAddTextCell<RecordInfo>(parent, "weapon", R.string.journal_weapon, record, RecordDao.getWeapons(), listener));
		addCell(new SpinnerWithAddTextCell<RecordInfo>(parent, "ammo", R.string.journal_ammo, record, RecordDao.getAmmos(), listener));
		NumberTextCell<RecordInfo> ammo_quantity_cell = new NumberTextCell<RecordInfo>(parent, "ammo_quantity", -1,  R.string.journal_ammo_quantity,  record);
		// Ammunition quantity uses a scale of 2, like quantity in the common section.
		ammo_quantity_cell.setScale(2);
		addCell(ammo_quantity_cell);

		NumberTextCell<RecordInfo> distance_cell = new NumberTextCell<RecordInfo>(parent, "distance", -1,  R.string.journal_distance,  record);
		// Distance goes through DistanceConverter.instance.
		distance_cell.setConverter(DistanceConverter.instance);
		addCell(distance_cell);
	}
}
