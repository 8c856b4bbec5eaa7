package com.ixdatia.gui.activities.base;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.ixdatia.common.App;
import com.ixdatia.common.model.TooltipInfo;
import com.ixdatia.common.settings.TooltipService;
import com.ixdatia.gui.AppGui;

/**
 * The AppActivity plumbing shared by the base activities, whatever their framework parent: each
 * base forwards its lifecycle calls here.
 */
class AppActivityDelegate {
	private Activity activity;
	private AppActivity app_activity;
	private AppGui.AppFinishReceiver app_finish;
	private boolean active = false;
	private boolean restored_instance_state = false;

	AppActivityDelegate(Activity activity) {
		this.activity = activity;
		// The activity must implement AppActivity, or this cast throws when the delegate is built.
		this.app_activity = (AppActivity) activity;
	}

	void onCreate(Bundle savedInstanceState, ActionBar action_bar) {
		// Hands the activity to App before any later App.instance() call on this screen.
		App.instance(activity);
		// A non-null saved state means the screen is being recreated rather than opened fresh.
		restored_instance_state = (savedInstanceState != null);
		// Paired with unregister in onDestroy.
		app_finish = AppGui.instance().registerAppFinish(activity);
		AppGui.instance().addRunningActivity(activity);
		action_bar.setDisplayHomeAsUpEnabled(true);
	}

	void onResume(ActionBar action_bar) {
		active = true;
		AppGui.instance().setCurrentActivity(activity, app_activity);
		updateTitle(action_bar);
		updateSubtitle(action_bar);
		queryAndShowTooltip(TooltipService.ACTIVITY_SHOWN);
	}

	void onPause() {
		// The posted tooltip checks this flag, so a tooltip queued before the pause is dropped.
		active = false;
		AppGui.instance().dismissTooltip();
		AppGui.instance().dismissQuickInfo();
	}

	void onDestroy() {
		// Cleared after unregistering, so a repeated call does not unregister twice.
		if (app_finish != null) {
			app_finish.unregister();
			app_finish = null;
		}
		AppGui.instance().removeRunningActivity(activity);
	}

	/**
	 * The up button acts as back; every other item is left to the caller (false).
	 */
	boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.onBackPressed();
			return true;
		}
		return false;
	}

	boolean isActive() {
		return active;
	}

	boolean isRestoredInstanceState() {
		return restored_instance_state;
	}

	void updateTitle(ActionBar action_bar) {
		action_bar.setTitle(app_activity.getActivityTitle());
	}

	void updateSubtitle(ActionBar action_bar) {
		action_bar.setSubtitle(app_activity.getActivitySubtitle());
	}

	/**
	 * Tooltips of ACTIVITY_SHOWN are registered per activity type code; the other events have
	 * subtype 0.
	 */
	void queryAndShowTooltip(final int event) {
		// Posted, so the tooltip is shown once the window is attached (onResume comes earlier).
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!active) {
					return;
				}
				TooltipService tooltip_service = App.instance().getTooltip();
				int subtype = (event == TooltipService.ACTIVITY_SHOWN) ? app_activity.getActivityType().getCode() : 0;
				TooltipInfo tt_info = tooltip_service.queryTooltip(event, subtype);
				if (tt_info != null) {
					AppGui.instance().showTooltip(tt_info);
					// Recorded under its key once it has been shown.
					tooltip_service.setTooltipShown(tt_info.getKey());
				}
			}
		});
	}
}
