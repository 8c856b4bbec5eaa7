/*
 * Home screen of the app. It binds a tracking switch and four navigation buttons to itself as
 * check, click and long-click listener: taps open other screens through AppGui, and long presses
 * show quick-info hints. onResume syncs the switch with the track-control service without firing
 * the check listener, refreshes the account summary and subscribes to account changes; onPause
 * removes that subscription. Turning the switch on runs a mode check and a
 * nickname-or-registration check first, and either failure rolls the switch back. The back key
 * exits the whole app only while tracking is off.
 */
package com.ixdatia.gui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.model.UserStatus;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.SyncHelper;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.gui.activities.helpers.CustomizeHelper;
import com.ixdatia.gui.activities.helpers.RssHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.Switch;
import com.ixdatia.gui.controls.ToastHelper;
import com.ixdatia.gui.controls.dashboard.DashboardBackground;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.lang.StringUtils;

public class DashboardActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, AccountService.OnAccountChangedListener {
	
	private static final String TAG = "DashboardActivity";
	
	private Switch switch_tracking;
	private Button btn_map;
	private Button btn_camera;
	private Button btn_notes;
	private Button btn_planning;
	
	private TextView txt_account_summary;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.DASHBOARD;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
        // disable up button for dashboard
        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        
		setContentView(R.layout.activity_dashboard);
		
		View v = findViewById(R.id.dashboard_layout);
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT<16) {
			v.setBackgroundDrawable(new DashboardBackground(this));
		} else {
			v.setBackground(new DashboardBackground(this));
		}
		
		switch_tracking = (Switch) findViewById(R.id.switch_tracking);
		switch_tracking.setOnCheckedChangeListener(this);
		// The switch gets a long-click listener only; its toggles arrive through onCheckedChanged,
		// not onClick.
		switch_tracking.setOnLongClickListener(this);
		
		btn_map = (Button) findViewById(R.id.btn_map);
		btn_map.setOnClickListener(this);
		btn_map.setOnLongClickListener(this);
		
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_camera.setOnLongClickListener(this);
		
		btn_notes = (Button) findViewById(R.id.btn_notes);
		btn_notes.setOnClickListener(this);
		btn_notes.setOnLongClickListener(this);
		
		btn_planning = (Button) findViewById(R.id.btn_planning);
		btn_planning.setOnClickListener(this);
		btn_planning.setOnLongClickListener(this);
		
		ImageView iv_geopak_hunt = (ImageView) findViewById(R.id.iv_geopak_hunt);
		// This image gets its own listener because onClick below dispatches only on the four
		// stored buttons and would ignore it.
		iv_geopak_hunt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shopGeoPakHunt();				
			}
		});
		
		txt_account_summary = (TextView) findViewById(R.id.txt_account_summary);
		
		CustomizeHelper.onDashboardCreated(this);
	}
	
	/**
	 * Opens the store listing through a market: URI; a device with no app that handles that scheme
	 * gets the same toast as rating the app.
	 */
	private void shopGeoPakHunt() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.geopak.huntpak"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ToastHelper.show(App.instance().getString(R.string.E_NO_MARKET_APP));
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		
		// The listener is detached so that setting the switch from the stored state does not run
		// onCheckedChanged, which would repeat the checks and call setTracking again.
		switch_tracking.setOnCheckedChangeListener(null);
		updateSwitchTracking();
		switch_tracking.setOnCheckedChangeListener(this);
		
		updateAccountSummary();
		
		RssHelper.onActivityResumed(this);
		
		// Registered here and removed in onPause, so summary updates are received only while the
		// dashboard is in the foreground.
		App.instance().getAccount().addOnAccountChangedListener(this);
		
		CustomizeHelper.onDashboardResumed(this);
		
		SyncHelper.checkPendingSyncAll();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");

		// RSS handling is paused before super.onPause, the reverse of onResume where super runs
		// first.
		RssHelper.onActivityPaused(this);
		
		super.onPause();
		
		App.instance().getAccount().removeOnAccountChangedListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown()");
		
		switch (keyCode) {
		// While not tracking, back closes the whole app and the key is consumed. While tracking,
		// it breaks out to the default back handling instead, so the app is not finished.
		case KeyEvent.KEYCODE_BACK:
			TrackControlService track_control = App.instance().getTrackControl();
			if (!track_control.isTracking()) {
				AppGui.instance().appFinish();
				return true;
			}
			break;
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu()");
    	super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.activity_dashboard, menu);
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected()");
		boolean handled = false;
		// The base class gets the first chance at the item; ids that neither it nor the three
		// branches below handle return false.
		if (!super.onOptionsItemSelected(item)) {
			
			if (item.getItemId() == R.id.menu_planning) {
				AppGui.instance().showActivity(AppActivityTypes.PLAN);
				handled = true;
				
			} else if (item.getItemId() == R.id.menu_settings) {
				AppGui.instance().showActivity(AppActivityTypes.PREFS);
				handled = true;
				
			} else if (item.getItemId() == R.id.menu_help) {
				AppGui.instance().showActivity(AppActivityTypes.HELP);
				handled = true;
			}

		} else {
			handled = true;
		}
		return handled;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		Log.d(TAG, "onCheckedChanged(), checked:"+checked);
		
		TrackControlService track_control = App.instance().getTrackControl();
		
		if (checked) {
			try {
				// A throw from the background-mode check cancels the switch-on. setChecked(false)
				// re-enters this method with checked false while the listener is attached.
				track_control.checkMode(TrackControlService.MODE_BACKGROUND);
			} catch (Throwable ex) {
				switch_tracking.setChecked(false);
				track_control.setTracking(false);
				track_control.refresh();
				MessageBox.show(ex);
				return;
			}
			// Reached only after the mode check passed; a failed nickname or registration check
			// rolls back the same way, but without a message box.
			if (!AppGui.instance().checkNicknameOrRegistration(true)) {
				switch_tracking.setChecked(false);
				track_control.setTracking(false);
				track_control.refresh();
				return;
			}
			// The status is reset to normal only once both checks have passed, just before tracking
			// is enabled.
			App.instance().getSettings().userSettings().setStatus(UserStatus.Normal);
		}
		
		// The switch-off path comes straight here, as does a switch-on that passed both checks.
		track_control.setTracking(checked);
		
		if (!checked) {
			ToastHelper.dismiss();
		}
	}

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; any other view is ignored.
        if (v == btn_map) {
            AppGui.instance().showActivity(AppActivityTypes.MAP);
        } else if (v == btn_camera) {
            AppGui.instance().showActivity(AppActivityTypes.CAMERA);
        } else if (v == btn_notes) {
            AppGui.instance().showActivity(AppActivityTypes.NOTES);
        } else if (v == btn_planning) {
            AppGui.instance().showActivity(AppActivityTypes.PLAN);
        }
        
    }
    
    @Override
    public boolean onLongClick(View v) {
    	// Stays false for unknown views, so the platform's default long-click handling can
    	// continue.
    	boolean handled = false;
        if (v == switch_tracking) {
            AppGui.instance().showQuickInfo(switch_tracking, R.string.quick_info_tracking);
            handled = true;
        } else if (v == btn_map) {
            AppGui.instance().showQuickInfo(btn_map, R.string.quick_info_map);
            handled = true;
        } else if (v == btn_camera) {
            AppGui.instance().showQuickInfo(btn_camera, R.string.quick_info_camera);
            handled = true;
        } else if (v == btn_notes) {
            AppGui.instance().showQuickInfo(btn_notes, R.string.quick_info_notes);
            handled = true;
        } else if (v == btn_planning) {
            AppGui.instance().showQuickInfo(btn_planning, R.string.quick_info_planning);
            handled = true;
        }
        return handled;
    }

	@Override
	public void onAccountChanged() {
		// The change may be signalled from any thread, so the TextView update is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
		        updateAccountSummary();				
			}
		});
	}
	
    /**
     * Calling this while the check listener is attached triggers onCheckedChanged whenever the
     * state differs; onResume detaches the listener first.
     */
    public void updateSwitchTracking() {
		TrackControlService track_control = App.instance().getTrackControl();
		switch_tracking.setChecked(track_control.isTracking());
    }
    
    private void updateAccountSummary() {
		// Stays null for unregistered users, so the else branch hides the view. A summary that is
		// empty or only whitespace, such as "  ", is hidden the same way.
		String account_summary = null;
		SettingsService settings = App.instance().getSettings();
		if (settings.isRegistered()) {
			AccountService account = App.instance().getAccount();
			account_summary = account.getAccountSummaryText();
		}
		if (StringUtils.isNotBlank(account_summary)) {
			txt_account_summary.setText(account_summary);
			txt_account_summary.setVisibility(View.VISIBLE);
		} else {
			txt_account_summary.setVisibility(View.GONE);
		}
	}
}
