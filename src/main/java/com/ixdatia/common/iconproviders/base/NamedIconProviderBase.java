/*
 * Named icon provider where a name is a drawable resource entry name. Lookups go through Utils
 * against the stored context; blank or unknown names fall back to the subclass's default icon or
 * default name.
 */
package com.ixdatia.common.iconproviders.base;

import android.content.Context;

import com.ixdatia.common.utils.Utils;

import org.apache.commons.lang.StringUtils;

public abstract class NamedIconProviderBase extends IconProviderBase implements NamedIconProvider {

	protected NamedIconProviderBase(Context ctx) {
		super(ctx);
	}

	@Override
	public int getIconIDByName(String name) {
		int id;
		if (StringUtils.isBlank(name))
			id = getDefaultIconID();
		else {
			id = Utils.getDrawableResourceId(ctx, name);
			// An ID of 0 from the lookup is taken to mean no matching drawable resource.
			if (id == 0)
				id = getDefaultIconID();
		}
		return id;
	}

	@Override
	public String getNameByIconID(int icon_id) {
		String name = Utils.getResourceEntryName(ctx, icon_id);
		// An empty or null entry name, such as for an unknown ID, yields getDefaultName().
		if (StringUtils.isEmpty(name))
			name = getDefaultName();
		return name;
	}

	//abstract
	protected abstract String getDefaultName();
}
