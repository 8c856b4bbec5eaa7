/*
 * Callback that a SearchBox invokes with itself after each change to its text.
 */
package com.ixdatia.gui.controls.search;

public interface OnSearchListener {

	public void onSearch(SearchBox search_box);
}
