/*
 * Base class for a layer's visibility flag, stored under the key prefix + "is_visible" through
 * CustomValuesService; a missing stored value and reset() both mean visible.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.services.CustomValuesService;

abstract public class LayerInfo {
	private static final String PARAM = "is_visible";

	public boolean is_visible = true;

	public void reset() {
		this.is_visible = true;
	}

	public void load(CustomValuesService custom_values, String prefix) {
		this.is_visible = custom_values.getBoolean(prefix + PARAM, true);
	}

	public void save(CustomValuesService custom_values, String prefix) {
		custom_values.putBoolean(prefix + PARAM, this.is_visible);
	}

}
