/*
 * Combines the adapter observer and notification methods with getCell, so callers can reach the
 * BaseCell at a list position.
 */
package com.ixdatia.gui.adapters.base;

import android.database.DataSetObserver;

import com.ixdatia.gui.adapters.cells.BaseCell;

public interface EditAdapter {
	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

	void notifyDataSetChanged();

	BaseCell<?> getCell(int position);

}
