package com.ixdatia.gui.activities.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixdatia.common.App;
import com.ixdatia.common.services.CustomValuesService;

/**
 * Base of the fragment-based screens: AppActivity plumbing, title in the action bar, up button
 * and a help overlay shown once per key.
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements AppActivity {
	/**
	 * Built at field initialisation with this; at that point the activity is not yet created.
	 */
	private AppActivityDelegate delegate = new AppActivityDelegate(this);
	private ImageView help_overlay;
	private boolean help_overlay_touched;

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

	public void updateTitle() {
		delegate.updateTitle(getSupportActionBar());
	}

	public void updateSubtitle() {
		delegate.updateSubtitle(getSupportActionBar());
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
		// The delegate runs before super on pause and after super on resume.
		delegate.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}

	/**
	 * Handles the up button (as back); returns false for every other item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super is not called, so every item other than the up button is left to subclasses.
		return delegate.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch while the overlay is up counts, including the gesture that the overlay shows.
		if (help_overlay != null) {
			help_overlay_touched = true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sets the layout and, the first time for this key, lays the overlay drawable over it. The
	 * overlay lets touches through: the screen hides it once the shown gesture was made.
	 */
	public void setContentWithHelpOverlay(int layout_id, int overlay_drawable_id, String key) {
		setContentView(layout_id);
		CustomValuesService custom_values = App.instance().getCustomValues();
		// The flag is committed as soon as the overlay is added, so it shows only once per key
		// even if the screen is left at once.
		if (!custom_values.getBoolean(key, false)) {
			help_overlay = new ImageView(this);
			help_overlay_touched = false;
			help_overlay.setImageResource(overlay_drawable_id);
			help_overlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addContentView(help_overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			custom_values.putBoolean(key, true);
			custom_values.commit();
		}
	}

	/**
	 * True until hideHelpOverlay removes the overlay after a touch.
	 */
	public boolean isHelpOverlayShowing() {
		return (help_overlay != null);
	}

	/**
	 * Only after the user touched the screen: page changes made by the screen itself (e.g. the
	 * restored page in onResume) leave the overlay up.
	 */
	public void hideHelpOverlay() {
		if ((help_overlay != null) && help_overlay_touched) {
			((ViewGroup) help_overlay.getParent()).removeView(help_overlay);
			help_overlay = null;
		}
	}
}
