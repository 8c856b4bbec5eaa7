/*
 * Builds the edit section for a weapon's general details: a name text cell, a type spinner whose
 * choices come from WeaponDao.getTypes(), a pictures cell and a comments text cell. All four cells
 * get the parent sectioned adapter and the same WeaponInfo, and each one names the field it works
 * on by a string.
 */
package com.ixdatia.gui.adapters.weapon;

import android.content.Context;

import com.ixdatia.common.data.WeaponDao;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.PicturesCell;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class CommonWeaponSectionAdapter extends EditSectionAdapter<WeaponInfo> {
    public CommonWeaponSectionAdapter(Context context, SectionedAdapter parent, WeaponInfo weapon) {
        super(context, weapon);

        // name
        addCell(new TextCell<WeaponInfo>(parent, "name", -1, R.string.weapon_name, weapon, true, 60));
        // type
        addCell(new SpinnerTextCell<WeaponInfo>(parent, "type", R.string.weapon_type, weapon, WeaponDao.getTypes()));
        // pictures
        addCell(new PicturesCell<WeaponInfo>(parent, "pictures", R.string.weapon_pictures, weapon));
        // comments
        addCell(new TextCell<WeaponInfo>(parent, "comments", -1, R.string.weapon_comments, weapon, false, 255));
    }


}
