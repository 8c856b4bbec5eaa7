/*
 * Gives a fixed set of tag drawables to the named icon provider base, with tag_default as the
 * fallback icon and an empty default name. The icon ids are the drawable resource ids themselves,
 * so no mapping table is kept.
 */
package com.ixdatia.common.iconproviders;

import android.content.Context;

import com.ixdatia.common.iconproviders.base.NamedIconProviderBase;
import com.ixdatia.hunting.R;

public class TagIconsService extends NamedIconProviderBase {
	/**
	 * Static, so every instance shares one array. tag_default is not in it and is reached only
	 * through getDefaultIconID.
	 */
	private final static int[] tag_icon_ids = new int[] { R.drawable.tag_checkpoint, R.drawable.tag_house, R.drawable.tag_camping, R.drawable.tag_tent, R.drawable.tag_hunting, R.drawable.tag_shooting, R.drawable.tag_trap, R.drawable.tag_camera, R.drawable.tag_dogs, R.drawable.tag_wading, R.drawable.tag_watering, R.drawable.tag_acorn, R.drawable.tag_foodplot, R.drawable.tag_fruit, R.drawable.tag_feed, R.drawable.tag_scent_dispenser, R.drawable.tag_seat, R.drawable.tag_highseat, R.drawable.tag_ladder, R.drawable.tag_tower, R.drawable.tag_tower_no_roof, R.drawable.tag_viewpoint, R.drawable.tag_volier, R.drawable.tag_tracks, R.drawable.tag_hoofprint, R.drawable.tag_path, R.drawable.tag_rub, R.drawable.tag_foxhole, R.drawable.tag_feces, R.drawable.tag_fireplace, R.drawable.tag_parking, R.drawable.tag_fuel, R.drawable.tag_restrooms, R.drawable.tag_water, R.drawable.tag_food, R.drawable.tag_fee, R.drawable.tag_symbol_1, R.drawable.tag_symbol_2, R.drawable.tag_symbol_3, R.drawable.tag_symbol_4, R.drawable.tag_symbol_a, R.drawable.tag_symbol_b, R.drawable.tag_symbol_c, R.drawable.tag_symbol_d, R.drawable.tag_danger, R.drawable.tag_blood, R.drawable.tag_firstaid };

	
	public TagIconsService(Context context) {
		super(context);
	}

	@Override
	protected int[] getIconIDs() {
		return tag_icon_ids;
	}

	@Override
	protected int getDefaultIconID() {
		// The fallback lies outside the list returned by getIconIDs.
		return R.drawable.tag_default;
	}

	@Override
	protected String getDefaultName() {
		return "";
	}
}
