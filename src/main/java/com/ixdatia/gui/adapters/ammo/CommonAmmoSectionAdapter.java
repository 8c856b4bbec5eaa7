/*
 * Builds the editable cells for an AmmoInfo's general fields, in display order name, type,
 * comments. Each cell is bound to the ammo by field name and linked to the main sectioned adapter.
 */
package com.ixdatia.gui.adapters.ammo;

import android.content.Context;

import com.ixdatia.common.data.AmmoDao;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class CommonAmmoSectionAdapter extends EditSectionAdapter<AmmoInfo> {

	public CommonAmmoSectionAdapter(Context context, SectionedAdapter main, AmmoInfo ammo) {
		super(context, ammo);
		
		addCell(new TextCell<AmmoInfo>(main, "name", -1, R.string.ammo_name, ammo, true, 60));
		// The spinner's choices come from AmmoDao.getTypes().
		addCell(new SpinnerTextCell<AmmoInfo>(main, "type", R.string.ammo_type, ammo, AmmoDao.getTypes()));
		addCell(new TextCell<AmmoInfo>(main, "comments", -1, R.string.ammo_comments, ammo, false, 255));
	}

}
