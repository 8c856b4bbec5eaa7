/*
 * Callback that receives the value read from an edit dialog when confirmed.
 */
package com.ixdatia.gui.controls.dialogs;

public interface OnValueSetListener {
	void onValueSet(Object value);
}
