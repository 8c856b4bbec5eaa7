/*
 * Contract for an indexed set of icons: converting between position and icon ID, and fetching each
 * icon's drawable.
 */
package com.ixdatia.common.iconproviders.base;

import android.graphics.drawable.Drawable;

/**
 * Provides icons
 */
public interface IconProvider {
	public int size();
	public int getIconIDByIndex(int index);
	public int getIndexByIconID(int icon_id);
	public int getIconDrawableID(int icon_id);
	public Drawable getIconDrawable(int icon_id);
}
