/*
 * Callback for settings changes; the flag marks account-related changes.
 */
package com.ixdatia.common.settings;

public interface OnSettingsChangedListener {
	void onSettingsChanged(SettingsService settings, boolean account_related);
}
