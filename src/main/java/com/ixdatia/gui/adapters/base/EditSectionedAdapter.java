/*
 * Sectioned editing adapter that maps a flat list position to the cell it shows, walking the
 * sections in order.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;

import com.ixdatia.gui.adapters.cells.BaseCell;

public abstract class EditSectionedAdapter extends SectionedAdapter implements EditAdapter {
	protected Context context;
	public EditSectionedAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public BaseCell<?> getCell(int position) {
		BaseCell<?> cell = null;
		// One row is counted before each section's items, so position 0 gives null. With sections
		// of 3 and 2 items, positions 1 to 3 give the first section's items 0 to 2. Position 4
		// leaves i at -1 and gives null, and position 5 gives the second section's item 0.
		int i = position - 1;
		for (Section section : sections) {
			if (i < 0)
				break;
			if (i < section.getItemCount()) {
				cell = (BaseCell<?>) section.getAdapter().getItem(i);
				break;
			}
			i = i - section.getItemCount() - 1;
		}
		return cell;
	}
}
