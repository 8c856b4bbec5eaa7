/*
 * Icon provider whose icon IDs are drawable resource IDs listed by the subclass. Each drawable is
 * loaded once through the context's resources and then served from a per-instance cache.
 */
package com.ixdatia.common.iconproviders.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdatia.hunting.R;

import java.util.HashMap;

public abstract class IconProviderBase implements IconProvider {
	private HashMap<Integer, Drawable> cache = new HashMap<Integer, Drawable>();
	protected final Context ctx;

	protected IconProviderBase(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public int size() {
		return getIconIDs().length;
	}

	@Override
	public int getIconIDByIndex(int index) {
		int[] ids = getIconIDs();
		// Example: with three IDs, index 3 or -1 returns getDefaultIconID() instead of throwing.
		return ((index>=0)&&(index<ids.length))?ids[index]:getDefaultIconID();
	}

	@Override
	public int getIndexByIconID(int icon_id) {
		int idx = 0;
		for (int _icon_id : getIconIDs()) {
			if (_icon_id == icon_id)
				return idx;
			idx++;
		}
		// An unknown ID maps to index 0, the same result as a match on the first entry.
		return 0;
	}

	@Override
	public int getIconDrawableID(int icon_id) {
		return icon_id;	//default implementation
	}
	
	@Override
	public Drawable getIconDrawable(int icon_id) {
		Integer drawable_res_id = getIconDrawableID(icon_id);
		Drawable res;
		if (cache.containsKey(drawable_res_id))
			res = cache.get(drawable_res_id);
		else {
			// If loading fails for any reason, the no_picture drawable is used instead.
			try {
				res = ctx.getResources().getDrawable(drawable_res_id);
			} catch (Throwable ex) {
				ex.printStackTrace();
				res = ctx.getResources().getDrawable(R.drawable.no_picture);
			}
			// The fallback is cached under the requested ID too, so a failed load is not retried.
			cache.put(drawable_res_id, res);
		}
		return res;
	}

	//abstract
	protected abstract int[] getIconIDs();
	protected abstract int getDefaultIconID();
}
