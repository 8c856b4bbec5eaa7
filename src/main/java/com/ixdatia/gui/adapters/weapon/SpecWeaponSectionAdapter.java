/*
 * Builds the edit section for a weapon's specifications: caliber, length and weight cells, all
 * bound by field name to one shared WeaponInfo. The kind of length cell is chosen once, in the
 * constructor, from the app-wide imperial setting, so a later change to that setting only shows in
 * sections built afterwards.
 */
package com.ixdatia.gui.adapters.weapon;

import android.content.Context;

import com.ixdatia.common.App;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.utils.converters.LengthConverter;
import com.ixdatia.common.utils.converters.WeightConverter;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.DoubleTextCell;
import com.ixdatia.gui.adapters.cells.NumberTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class SpecWeaponSectionAdapter extends EditSectionAdapter<WeaponInfo> {
    public SpecWeaponSectionAdapter(Context context, SectionedAdapter parent, WeaponInfo weapon) {
        super(context, weapon);

        // caliber
        addCell(new TextCell<WeaponInfo>(parent, "caliber", -1, R.string.weapon_caliber, weapon, true, 60));

        // length, imperial units use the two digit converter, metric a number cell with scale 4
        if (App.instance().getSettings().isImperial()) {
            // Both branches bind the same "length" field and label; only the cell class, converter
            // and scale differ.
            DoubleTextCell<WeaponInfo> length_cell = new DoubleTextCell<WeaponInfo>(parent, "length", -1, R.string.weapon_length, weapon);
            length_cell.setConverter(LengthConverter.instance_2dp);
            addCell(length_cell);
        }
        else {
            NumberTextCell<WeaponInfo> length_cell = new NumberTextCell<WeaponInfo>(parent, "length", -1, R.string.weapon_length, weapon, false);
            // Only the metric NumberTextCell gets a scale; the DoubleTextCell branch relies on its
            // converter alone.
            length_cell.setScale(4);
            length_cell.setConverter(LengthConverter.instance);
            addCell(length_cell);
        }

        // weight, always use the two digit converter for display
        DoubleTextCell<WeaponInfo> weight_cell = new DoubleTextCell<WeaponInfo>(parent, "weight", -1, R.string.weapon_weight, weapon);
        weight_cell.setConverter(WeightConverter.instance_2dp);
        addCell(weight_cell);
    }
}
