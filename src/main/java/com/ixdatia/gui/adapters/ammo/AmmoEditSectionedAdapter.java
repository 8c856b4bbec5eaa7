/*
 * Builds an editing list for one AmmoInfo from two sections that share that object: general fields
 * under a null header, then specification fields under an empty-string header.
 */
package com.ixdatia.gui.adapters.ammo;

import android.content.Context;

import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class AmmoEditSectionedAdapter extends EditSectionedAdapter {

	public AmmoEditSectionedAdapter(Context context, AmmoInfo ammo_info) {
		super(context);
		addSection(null, new CommonAmmoSectionAdapter(context, this, ammo_info));
		addSection("", new SpecAmmoSectionAdapter(context, this, ammo_info));
	}

}
