/*
 * Icon provider that can also map icons to and from string names.
 */
package com.ixdatia.common.iconproviders.base;

/**
 * Provides icons
 */
public interface NamedIconProvider extends IconProvider {
	public int getIconIDByName(String name);
	public String getNameByIconID(int icon_id);
}
