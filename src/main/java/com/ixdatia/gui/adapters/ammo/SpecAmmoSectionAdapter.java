/*
 * Builds the specification cells for an AmmoInfo, in order caliber, length, weight, quantity, each
 * bound to the ammo by field name. The limits, display format and converter of the length and
 * weight cells depend on whether the settings are imperial. These values are fixed when the
 * adapter is built, so later changes to the setting do not affect it.
 */
package com.ixdatia.gui.adapters.ammo;

import android.content.Context;

import com.ixdatia.common.App;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.utils.converters.GramConverter;
import com.ixdatia.common.utils.converters.LengthConverter;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.DoubleTextCell;
import com.ixdatia.gui.adapters.cells.NumberTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class SpecAmmoSectionAdapter extends EditSectionAdapter<AmmoInfo> {

	public SpecAmmoSectionAdapter(Context context, SectionedAdapter main, AmmoInfo ammo) {
		super(context, ammo);
		
		addCell(new TextCell<AmmoInfo>(main, "caliber", -1, R.string.ammo_caliber, ammo, true, 60));

		DoubleTextCell<AmmoInfo> length_cell = new DoubleTextCell<AmmoInfo>(main, "length", -1, R.string.ammo_length, ammo);
		// Both branches set the same converter; only the maximum differs, 99.99 for imperial and
		// 999.99 otherwise.
		if (App.instance().getSettings().isImperial()) {
			length_cell.setMax(99.99);
			length_cell.setConverter(LengthConverter.instance_2dp);
		}
		else {
			length_cell.setMax(999.99);
			length_cell.setConverter(LengthConverter.instance_2dp);
		}
		addCell(length_cell);

		DoubleTextCell<AmmoInfo> weight_cell = new DoubleTextCell<AmmoInfo>(main, "weight", -1, R.string.ammo_weight, ammo);
		// Imperial weight uses one decimal throughout (maximum 9999.9, format "0.0",
		// instance_1dp). Metric weight uses two (maximum 999.99, format "0.00", instance_2dp).
		if (App.instance().getSettings().isImperial()) {
			weight_cell.setMax(9999.9);
			weight_cell.setFormat("0.0");
			weight_cell.setConverter(GramConverter.instance_1dp);
		}
		else {
			weight_cell.setMax(999.99);
			weight_cell.setFormat("0.00");
			weight_cell.setConverter(GramConverter.instance_2dp);
		}
		addCell(weight_cell);
		
		NumberTextCell<AmmoInfo> quantity_cell = new NumberTextCell<AmmoInfo>(main, "quantity", -1, R.string.ammo_quantity, ammo);
		quantity_cell.setScale(3);
		addCell(quantity_cell);
	}

}
