/*
 * Declares the callbacks an implementing page must provide: refresh, options and context menu
 * handling, activity results, and pause and resume, using the ActionBarSherlock menu types.
 */
package com.ixdatia.gui.adapters;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public interface ViewFlowPageImplementor {
	void refresh();
	boolean onOptionsItemSelected(MenuItem item);
	void onPrepareOptionsMenu(Menu menu);
	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onPause();
	void onResume();
}
