/*
 * Gives a preference activity the AppActivity behaviour through one AppActivityDelegate, and fixes
 * its type as PREFS and its title as the settings string. Lifecycle and menu callbacks reach the
 * delegate after the superclass on create and resume, and before it on pause and destroy.
 */
package com.ixdatia.gui.activities.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.hunting.R;

/**
 * Base of the settings screen: the AppActivity plumbing of BaseActivity on a preference activity.
 */
public abstract class BasePrefsActivity extends SherlockPreferenceActivity implements AppActivity {
	private AppActivityDelegate delegate = new AppActivityDelegate(this);

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.PREFS;
	}

	@Override
	public String getActivityTitle() {
		// Looked up through App.instance() on each call rather than cached.
		return App.instance().getString(R.string.menu_settings);
	}

	@Override
	public String getActivitySubtitle() {
		return null;
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public boolean isRestoredInstanceState() {
		return delegate.isRestoredInstanceState();
	}

	@Override
	public void queryAndShowTooltip(int event) {
		delegate.queryAndShowTooltip(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is passed only after super.onCreate has run, once the support action bar
		// can be obtained.
		delegate.onCreate(savedInstanceState, getSupportActionBar());
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.onResume(getSupportActionBar());
	}

	@Override
	protected void onPause() {
		// Delegate first, then super: the reverse of the order in onCreate and onResume.
		delegate.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return delegate.onOptionsItemSelected(item);
	}
}
