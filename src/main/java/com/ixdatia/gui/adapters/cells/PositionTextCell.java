/*
 * Read-only text cell that shows the position of its POI object as formatted by DecimalFormatter,
 * taking the text from the object itself rather than from the cell value.
 */
package com.ixdatia.gui.adapters.cells;

import com.ixdatia.common.model.POI;
import com.ixdatia.common.utils.DecimalFormatter;

public class PositionTextCell<T extends POI> extends TextCell<T> {

	private DecimalFormatter decimal_formatter = new DecimalFormatter(); 

	public PositionTextCell(Object adapter, String key, int icon_id, int name_id, T object) {
		super(adapter, key, icon_id, name_id, object);
		setEllipsize(false);
	}
	
	public String getTextValue() {
		return decimal_formatter.formatPosition(getObject(), false);
	}
	
	@Override
	public boolean hasDialog() {
		return false;
	}
}
