/*
 * Callback that receives the name of a new category to add.
 */
package com.ixdatia.gui.controls.dialogs;

public interface OnAddClickListener {
	void OnAddClick(String new_category);
}
