/*
 * Gives a list activity the AppActivity behaviour by forwarding each lifecycle and menu callback
 * to one AppActivityDelegate. On create and resume the delegate runs after the superclass; on
 * pause and destroy it runs before it. So the delegate always works inside the span the platform
 * has set up.
 */
package com.ixdatia.gui.activities.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the list screens: the AppActivity plumbing of BaseActivity on a list activity.
 */
public abstract class BaseListActivity extends SherlockListActivity implements AppActivity {
	/**
	 * Built with this activity, so every forwarded call and query goes to the same delegate for
	 * the activity's whole life.
	 */
	private AppActivityDelegate delegate = new AppActivityDelegate(this);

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
		delegate.onCreate(savedInstanceState, getSupportActionBar());
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.onResume(getSupportActionBar());
	}

	@Override
	protected void onPause() {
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
