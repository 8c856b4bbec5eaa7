/*
 * Supplies a title string for each page position.
 */
package com.ixdatia.gui.controls.flow;

public interface TitleProvider {
	
	public String getTitle(int position);
}
