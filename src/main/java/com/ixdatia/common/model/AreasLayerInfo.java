/*
 * Layer settings that add a show_public flag to the base layer's stored values, loaded and saved
 * under the same key prefix.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.services.CustomValuesService;

public class AreasLayerInfo extends LayerInfo {
	//keys
	private static final String 
		SHOW_PUBLIC_KEY = "show_public";

	//props
	public boolean show_public = true;

	//methods
	@Override
	public void load(CustomValuesService custom_values, String key_prefix) {
		super.load(custom_values, key_prefix);
		// Defaults to true when the key has not been stored yet.
		show_public = custom_values.getBoolean(key_prefix + SHOW_PUBLIC_KEY, true);
	}
	@Override
	public void save(CustomValuesService custom_values, String key_prefix) {
		super.save(custom_values, key_prefix);
		custom_values.putBoolean(key_prefix + SHOW_PUBLIC_KEY, show_public);
	}
}
