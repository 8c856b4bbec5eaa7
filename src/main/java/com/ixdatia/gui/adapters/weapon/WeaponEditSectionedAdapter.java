/*
 * Assembles the weapon edit list from two sections that share one WeaponInfo: the common section
 * under a null header, then the spec section under an empty-string header, each given this adapter
 * as parent.
 */
package com.ixdatia.gui.adapters.weapon;

import android.content.Context;

import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class WeaponEditSectionedAdapter extends EditSectionedAdapter {
    public WeaponEditSectionedAdapter(Context context, WeaponInfo weapon_info){
        super(context);

        // weapon information section
        addSection(null, new CommonWeaponSectionAdapter(context, this, weapon_info));

        // weapon spec section
        addSection("", new SpecWeaponSectionAdapter(context, this, weapon_info));
    }
}
