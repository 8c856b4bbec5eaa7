/*
 * Preferences screen that loads its items from XML and shows either the login/password category or
 * the nickname category, depending on the registration checkbox. onCreate looks up the items and
 * wires the listeners. onResume copies values from the app's settings service into the items,
 * listens for changes and may open a nested screen after a delay. Changes to login, password or
 * registration start a background server check whose result updates the account summary. onPause
 * stops listening, cancels any pending summary refresh and hands the shared preferences to the
 * settings service. The prefs field is set in onResume and read by the delayed runnables.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.protocol.LoadResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.SyncHelper;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BasePrefsActivity;
import com.ixdatia.gui.activities.helpers.MediaHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.gui.controls.prefs.StoragePathListPreference;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class PrefsActivity extends BasePrefsActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = "PrefsActivity";
	/**
	 * Stays null when the root adapter is not a BaseAdapter, so the summary runnable checks it
	 * before notifying.
	 */
	private BaseAdapter root_adapter;
	private PreferenceScreen user_settings;
	private CheckBoxPreference is_registered;
	private CheckBoxPreference demo_mode;
	private ListPreference language;
	private EditTextPreference login;
	private EditTextPreference password;
	private EditTextPreference nickname;
	private ListPreference copy_media_files;
	private ListPreference remove_unused_media_files;
	private StoragePathListPreference storage_path;
	private ListPreference meas_unit;
	/**
	 * Both categories are kept here so they can be detached from and reattached to user_settings
	 * while the screen is open.
	 */
	private PreferenceCategory registered_cat;
	private PreferenceCategory not_registered_cat;

	/**
	 * Built while the activity is constructed, so both delayed runnables run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Assigned in onResume; onPause and the summary runnable use it and expect onResume to have
	 * run first.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		PreferenceScreen preferences = getPreferenceScreen();

		// Root Adapter
		if (preferences.getRootAdapter() instanceof BaseAdapter) {
			root_adapter = (BaseAdapter) preferences.getRootAdapter();
		}

		user_settings =  (PreferenceScreen)preferences.findPreference("user_settings");

		// Each category is found by a child key it contains rather than by its own key; the result
		// is null if no category holds that key.
		registered_cat = findPreferenceCategoryByChild(user_settings, "login");
		not_registered_cat = findPreferenceCategoryByChild(user_settings, "nickname");
		
		is_registered = (CheckBoxPreference)preferences.findPreference("is_registered");
		is_registered.setOnPreferenceChangeListener(is_registered_change);
		
		login = (EditTextPreference)preferences.findPreference("login");
		password = (EditTextPreference)preferences.findPreference("password");
		nickname = (EditTextPreference)preferences.findPreference("nickname");
		
		demo_mode = (CheckBoxPreference)preferences.findPreference("demo_mode");
		
		language = (ListPreference)preferences.findPreference("language");

		copy_media_files = (ListPreference)preferences.findPreference("copy_media_files");
		remove_unused_media_files = (ListPreference)preferences.findPreference("remove_unused_media_files");
		
		storage_path = (StoragePathListPreference)preferences.findPreference("storage_path");
		storage_path.setOnPreferenceChangeListener(storage_path_change);
		
		meas_unit = (ListPreference)preferences.findPreference("meas_unit");
		
		// The checkbox's stored state decides which category is visible when the screen first
		// appears.
		updateUserSettingsControls(is_registered.isChecked());
		
	}

	
	
	/**
	 * Whichever category does not match the flag is removed and the matching one is added.
	 */
	private void updateUserSettingsControls(boolean is_registered) {
		Log.d(TAG, "updateUserSettingsControls(), is_registered_flag:" + is_registered);
		if (is_registered) {
			user_settings.removePreference(not_registered_cat);
			user_settings.addPreference(registered_cat);
		} else {
			user_settings.removePreference(registered_cat);
			user_settings.addPreference(not_registered_cat);
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		
		prefs = getPreferenceScreen().getSharedPreferences();
	
		SettingsService settings = App.instance().getSettings();
		
		boolean is_reg = settings.userSettings().isRegistered();
		
		// The category swap happens only when the service and the checkbox disagree, which avoids
		// an extra remove and add.
		if (is_registered.isChecked() != is_reg) {
			is_registered.setChecked(is_reg);
			updateUserSettingsControls(is_reg);
		}
		nickname.setText(settings.userSettings().getNickname());
		login.setText(settings.userSettings().getLogin());
		password.setText(settings.userSettings().getPassword());
		// The language-changed flag is cleared on entry, so onPause only sees a change made during
		// this visit.
		settings.resetLanguageChanged();

		updateUserAccountSummaryDelayed();
		updateNonUserSummaries(prefs);

		// Registered after the setText calls above, so those stored values do not trigger
		// validation or a summary refresh.
		prefs.registerOnSharedPreferenceChangeListener(this);
			
		// Only checks whether the extra is present; the runnable reads it again and consumes it.
		String key = getIntent().getStringExtra(START_SCREEN_KEY);
		if (key != null) {
			openStartScreenDelayed();
		}
	}
	
	

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean result;
		// Below API 14 the nested screen opens as a dialog and gets the activity's window
		// background. This branch returns false whatever the superclass returned.
		if (Build.VERSION.SDK_INT < 14) { // Older than ICS
			super.onPreferenceTreeClick(preferenceScreen, preference);

			if (preference instanceof PreferenceScreen) {
				final PreferenceScreen ps = (PreferenceScreen) preference;
				if (ps.getDialog() != null) {
					// Inner screen: copy the window background to its dialog
					final Drawable windowBackground = getWindow().getDecorView().getBackground().getConstantState().newDrawable();
					ps.getDialog().getWindow().getDecorView().setBackgroundDrawable(windowBackground);
				}
			}
			result = false;
		} else {
			result = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return result;
	}

	/**
	 * Runs before the new value is stored, so the categories are switched from newValue; returning
	 * true lets the value be saved.
	 */
	private Preference.OnPreferenceChangeListener is_registered_change = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(TAG, "is_registered:onPreferenceChange()");
			
			updateUserSettingsControls((Boolean) newValue);
			return true;
		}
	};
	
	public static final String START_SCREEN_KEY = "START_SCREEN_KEY"; 

	private void openStartScreenDelayed() {
		handler.postDelayed(open_start_screen_runnable, 100);
	}

	private Runnable open_start_screen_runnable = new Runnable() {
		public void run() {
			final PreferenceScreen prefs_screen = getPreferenceScreen();
			String key = getIntent().getStringExtra(START_SCREEN_KEY);
			if (key != null) {
				// The extra is removed so later resumes with the same intent do not reopen the
				// nested screen.
				getIntent().removeExtra(START_SCREEN_KEY);
				final Preference preference = findPreference(key);
				final ListAdapter adapter = prefs_screen.getRootAdapter();
				final int count = adapter.getCount();
				// Finds the preference's position in the root list and simulates a tap on it with
				// a null view and id 0. If the key matches nothing, preference is null, equals
				// never matches and nothing opens.
				for (int i=0;i<count;i++) {
					if (adapter.getItem(i).equals(preference)) {
						prefs_screen.onItemClick(null, null, i, 0L);
						break;
					}
				}
			}
		}
	};
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		
		super.onPause();

		// Unregistered before the settings are handed over, so any writes during that step do not
		// reach this listener.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		// Drops every queued summary refresh so none runs while the activity is paused.
		cancelUpdateUserAccountSummary();

		SettingsService settings = App.instance().getSettings();
		settings.exchangeSettings(prefs, true);

		// Only when the screen is closing for good after a language change: the app is finished
		// and the dashboard started with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
		if (isFinishing() && settings.languageChanged()) {
			settings.resetLanguageChanged();
			
			AppGui.instance().appFinish();
			
			Intent intent = new Intent(this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
		Log.d(TAG, "onSharedPreferenceChanged, key:" + key);
	
		validateAndUpdateUserAccountSummary(prefs, key);
		updateNonUserSummaries(prefs);
		
		if (StringUtils.equals(key, "copy_media_files")) {
			String selection = prefs.getString(key, null);
			Log.d(TAG, key + " : " + selection);
			
			// Only the value "1" starts copying referenced media into the media folder; any other
			// value does nothing here.
			if (StringUtils.equals(selection, "1")) {
				MediaHelper.copyReferencedMediaFilesToMediaFolder(this);
			}
		}
	}

	
	
	/**
	 * Checks the login and password by calling the server's Load off the UI thread. Any Throwable
	 * is saved in error and reported in onPostExecute.
	 */
	class ValidateAccountTask extends ProgressAsyncTask<Object, LoadResponse> {
		private String login;
		private String password;
		private Throwable error;
		
		public ValidateAccountTask(Activity activity, String login, String password) {
			super(activity);
			setMessageID(R.string.progress_validating);
			this.login = login;
			this.password = password;
			
		}
		
		@Override
		protected LoadResponse doInBackground(Object... params) {
			LoadResponse data = null;
			
			try {	
				final ServerProtocol protocol = App.instance().getProtocol(); 
				final SettingsService settings = App.instance().getSettings();
				
				data = protocol.Load(login, password, 
						settings.getCulture());
				// An error code becomes a ServerException so it follows the same path as network
				// failures; the response is still returned but is ignored once error is set.
				if (AppCode.isError(data.code)) {
					throw new ServerException(AppCode.get(data.code), data.message);
				}
			}
			catch (Throwable e) {
				error = e;
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(LoadResponse result) {
			super.onPostExecute(result);
			Log.d(TAG, "ValidateAccountTask.onPostExecute()");
			if (error == null) {
				App.instance().getAccount().setEffectiveAccountType(result.eff_at, result.at_exp_date);
				
				// setText stores the nickname, so the change listener then refreshes the
				// summaries; the nickname key does not trigger validation.
				nickname.setText(result.nickname);
				updateUserAccountSummaryDelayed();
				SyncHelper.addPendingSyncAll();
				
			} else {
				MessageBox.show(error);
			}
		}
	}
	
	
	
	/**
	 * Two separate checks. Any change to login, password or is_registered resets the account type
	 * and schedules a summary refresh. Validation runs only for login or password, or when
	 * is_registered becomes true, and only if both fields are non-empty. For example, unchecking
	 * is_registered resets the account type but starts no task.
	 */
	private void validateAndUpdateUserAccountSummary(SharedPreferences prefs, String key) {
		if ( (StringUtils.equals(key, "login")) ||
			 (StringUtils.equals(key, "password")) || 
			 (StringUtils.equals(key, "is_registered")) ) {
			App.instance().getAccount().resetAccountType();
			updateUserAccountSummaryDelayed();
		}
		
		if ( (StringUtils.equals(key, "login")) || 
			 (StringUtils.equals(key, "password")) ||
			 ((StringUtils.equals(key, "is_registered")) && 
			  prefs.getBoolean("is_registered", false))) {
			
			// The login is trimmed before the emptiness check, so "  " counts as empty; the
			// password is used as stored.
			String login = StringUtils.trim(prefs.getString("login", ""));
			String password = prefs.getString("password", "");
			if ( (StringUtils.isNotEmpty(login)) && (StringUtils.isNotEmpty(password)) ) {
				new ValidateAccountTask(this, login, password).execute();
			}
		}		
	}

	

	private void updateUserAccountSummary(SharedPreferences prefs) {
		String summary;
		// A registered user sees the account service's summary text; anyone else sees the
		// not_registered string.
		if (prefs.getBoolean("is_registered", false)) {
			final AccountService account = App.instance().getAccount();
			summary = account.getAccountSummaryText();
		}
		else {
			summary = App.instance().getString(R.string.not_registered);
		}
		Log.d(TAG, "updateUserAccountSummary():" + summary);
		
		user_settings.setSummary(summary);

		
	}

	private void updateNonUserSummaries(SharedPreferences prefs) {
		
		language.setSummary(language.getEntry());
		
		CharSequence login_txt = StringUtils.trim(prefs.getString("login", ""));
		login.setSummary(login_txt);

		String password_txt = prefs.getString("password", "");
		// Shows six asterisks for any non-empty password, whatever its length, and an empty
		// summary otherwise.
		password.setSummary(StringUtils.isNotEmpty(password_txt) ? "******" : "");

		CharSequence nickname_txt = prefs.getString("nickname", "");
		nickname.setSummary(nickname_txt);
	}

	
	/**
	 * user_settings is shown as a row of the root list, so the root adapter is notified to redraw
	 * its new summary.
	 */
	private Runnable update_user_account_summary_runnable = new Runnable() {
		public void run() {
			updateUserAccountSummary(prefs);
			if (root_adapter != null) {
				root_adapter.notifyDataSetChanged();
			}
		}
	};
	
	private Preference.OnPreferenceChangeListener storage_path_change = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(TAG, "storage_path_change:onPreferenceChange()");
			final String new_storage_path = (String) newValue;
			
			// The new value is stored only once the storage path change has completed
			MediaHelper.changeStoragePath(PrefsActivity.this, new_storage_path, new Runnable() {
				@Override
				public void run() {
					storage_path.setValue(new_storage_path);
				}
			});
			// Returning false rejects the value for now; the callback stores it with setValue once
			// changeStoragePath runs that callback.
			return false;
		}
	};
	
	
	private void updateUserAccountSummaryDelayed() {
		// Every call queues one more run of the same runnable, and cancelUpdateUserAccountSummary
		// removes all of them.
		handler.postDelayed(update_user_account_summary_runnable, 100);
	}
	
	private void cancelUpdateUserAccountSummary() {
		handler.removeCallbacks(update_user_account_summary_runnable);
	}

	
	private PreferenceCategory findPreferenceCategoryByChild(PreferenceScreen preferenceScreen, 
                String child_key) {

    	// Only direct children of the screen are tested as categories; the key itself is searched
    	// with the category's findPreference.
    	final int count = preferenceScreen.getPreferenceCount();
    	for (int i=0;i<count;i++) {
    		final Preference preference = preferenceScreen.getPreference(i);
    		if (preference instanceof PreferenceCategory) {
    			final PreferenceCategory category = (PreferenceCategory) preference;
    			if (category.findPreference(child_key) != null) {
    				return category;
    			}
    		}
    	}
    	return null;
    }
	
	/**
	 * Callers use this to open the settings with the user_settings screen already shown; onResume
	 * reads the bundle key and opens it.
	 */
	public static void openUserSettings() {
		final Bundle bundle = new Bundle();
		bundle.putString(START_SCREEN_KEY, "user_settings");
		AppGui.instance().showActivity(AppActivityTypes.PREFS, bundle);
	}
	
}
