/*
 * Icon provider over a fixed color table in which an icon ID, its index and its drawable ID are
 * all the same number: the position in the array from getColorsArray. Names are color strings
 * converted through Utils, so name lookup converts the name to an int and scans the array for an
 * exact match. Drawables come from the subclass's createDrawable and are kept in a per-instance
 * cache.
 */
package com.ixdatia.common.iconproviders.base;

import android.graphics.drawable.Drawable;

import com.ixdatia.common.utils.Utils;

import java.util.HashMap;

public abstract class ColorsIconProviderBase implements NamedIconProvider {
	/**
	 * Keyed by drawable ID, which here equals the color index; entries are only added, never
	 * removed.
	 */
	private HashMap<Integer, Drawable> cache = new HashMap<Integer, Drawable>();

	@Override
	public int size() {
		return getColorsArray().length;
	}

	@Override
	public int getIconIDByIndex(int index) {
		return index;
	}
	
	@Override
	public int getIndexByIconID(int icon_id) {
		return icon_id;
	}

	@Override
	public int getIconDrawableID(int icon_id) {
		return icon_id;
	}

	@Override
	public int getIconIDByName(String name) {
		int color = Utils.colorToInt(name);
		int i;
		for (i = 0; i < size(); i++)
			if (getColorsArray()[i] == color)
				return i;
		// Reached when no array entry equals the parsed color.
		return getDefaultIconID();
	}

	@Override
	public String getNameByIconID(int icon_id) {
		// Out-of-range IDs, including negative ones, give the default name rather than an
		// exception.
		return ((icon_id>=0)&&(icon_id<size())?
			Utils.colorToString(getColorsArray()[icon_id]):
			getDefaultName()
			);
	}

	@Override
	public Drawable getIconDrawable(int icon_id) {
		Integer drawable_res_id = getIconDrawableID(icon_id);
		Drawable res;
		if (cache.containsKey(drawable_res_id))
			res = cache.get(drawable_res_id);
		else {
			res = createDrawable(getIndexByIconID(icon_id));
			cache.put(drawable_res_id, res);
		}
		return res;
	}

	protected abstract int[] getColorsArray();
	protected abstract String getDefaultName();
	protected abstract int getDefaultIconID();
	protected abstract Drawable createDrawable(int col_index);
}
