/*
 * Checks under Robolectric that each app layout and menu resource inflates in a themed context,
 * and that the preference XML holds the expected keys with the expected preference types. The
 * layout pass finds resources by reflection over R.layout and R.menu. It records each failure with
 * its deepest cause instead of stopping at the first, then fails once with the whole list. A
 * custom Factory2 intercepts fragment tags so only the named class is checked. The preference test
 * loads R.xml.preferences into a minimal host activity and looks keys up by name.
 */
package com.ixdatia.hunting;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.ixdatia.gui.controls.prefs.LanguagePreference;
import com.ixdatia.gui.controls.prefs.StoragePathListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout and menu of the app inflates with the app theme. A fragment element is not started
 * (it needs its host activity): its class must exist and be a support Fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyLayoutAndMenuInflates() throws Exception {
		// Wraps the application in the Sherlock light theme so that theme attributes referenced by
		// the layouts resolve against it.
		final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Sherlock_Light);
		// A cloned inflater is needed because setFactory2 throws if a factory is already set, and
		// the shared inflater from LayoutInflater.from must stay untouched.
		LayoutInflater inflater = LayoutInflater.from(ctx).cloneInContext(ctx);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				// Returning null lets the inflater build every tag other than fragment in the
				// normal way.
				if (!"fragment".equals(name)) {
					return null;
				}
				String cls = attrs.getAttributeValue(null, "class");
				try {
					// A class that exists but is no support Fragment fails with its name as the
					// message; the error leaves inflate and is recorded by the catch in the layout
					// loop, marking only that layout.
					assertTrue(cls, Fragment.class.isAssignableFrom(Class.forName(cls)));
				} catch (ClassNotFoundException ex) {
					throw new AssertionError("no fragment class " + cls);
				}
				// An empty FrameLayout takes the fragment's place so the rest of the layout still
				// inflates around it.
				return new FrameLayout(context);
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// The inflater uses this form when no parent is known, so it delegates with a null
				// parent to share the fragment check.
				return onCreateView(null, name, context, attrs);
			}
		});
		List<String> failed = new ArrayList<String>();
		int count = 0;
		// Reflection over the generated ids covers a newly added layout without any change to this
		// test.
		for (Field field : R.layout.class.getFields()) {
			if (field.getName().startsWith("abs__")) {
				continue; // ActionBarSherlock's own layouts
			}
			count++;
			try {
				// A parent of the common LinearLayout kind also takes the <merge> layouts.
				inflater.inflate(field.getInt(null), new LinearLayout(ctx), true);
			} catch (Throwable ex) {
				// Inflation may wrap the real error, for example in an InflateException, so the
				// deepest cause is kept because it names the actual problem.
				Throwable cause = ex;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(field.getName() + ": " + cause);
			}
		}
		// Each menu gets a fresh MenuBuilder; a menu that inflates empty fails the assertTrue, and
		// that error is caught and listed like any exception.
		for (Field field : R.menu.class.getFields()) {
			MenuBuilder menu = new MenuBuilder(ctx);
			try {
				new MenuInflater(ctx).inflate(field.getInt(null), menu);
				assertTrue(menu.size() > 0);
			} catch (Throwable ex) {
				failed.add("menu " + field.getName() + ": " + ex);
			}
		}
		// Ensures that more than 60 app layouts were actually tried, so an R.layout that
		// reflection finds empty or nearly empty cannot pass.
		assertTrue(count > 60);
		if (!failed.isEmpty()) {
			// All failures are reported together, one per line, so a single run lists every broken
			// resource.
			fail(failed.size() + " resources do not inflate:\n" + String.join("\n", failed));
		}
	}

	/**
	 * A bare host that only loads the XML, so the lookups below run without any settings-screen
	 * logic.
	 */
	public static class PrefsHost extends PreferenceActivity {
		@Override
		@SuppressWarnings("deprecation")
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}

	/** The preference screen holds the keys with the types PrefsActivity casts them to. */
	@Test
	@SuppressWarnings("deprecation")
	public void preferencesHoldTheKeysOfTheSettings() {
		// create() runs onCreate, which loads the XML; the lookups need no later lifecycle steps.
		PreferenceActivity prefs = Robolectric.buildActivity(PrefsHost.class).create().get();
		// Login, password and nickname sit under the user_settings screen, so they are looked up
		// there rather than on the activity.
		PreferenceScreen user_settings = (PreferenceScreen) prefs.findPreference("user_settings");
		for (String key : new String[] { "is_registered", "demo_mode" }) {
			// instanceof is false for null, so a missing key fails with the key as the message,
			// just like a key of the wrong type.
			assertTrue(key, prefs.findPreference(key) instanceof CheckBoxPreference);
		}
		for (String key : new String[] { "login", "password", "nickname" }) {
			assertTrue(key, user_settings.findPreference(key) instanceof EditTextPreference);
		}
		for (String key : new String[] { "meas_unit", "temp_unit", "copy_media_files", "remove_unused_media_files" }) {
			assertTrue(key, prefs.findPreference(key) instanceof ListPreference);
		}
		assertTrue(prefs.findPreference("language") instanceof LanguagePreference);
		assertTrue(prefs.findPreference("storage_path") instanceof StoragePathListPreference);
		// Registered and unregistered users get different categories, swapped by PrefsActivity.
		PreferenceCategory registered = null, not_registered = null;
		// Only the direct children of user_settings are scanned, and each category is identified
		// by a key it contains, not by its own key.
		for (int i = 0; i < user_settings.getPreferenceCount(); i++) {
			if (user_settings.getPreference(i) instanceof PreferenceCategory) {
				PreferenceCategory cat = (PreferenceCategory) user_settings.getPreference(i);
				if (cat.findPreference("login") != null) registered = cat;
				if (cat.findPreference("nickname") != null) not_registered = cat;
			}
		}
		assertTrue(registered != null && not_registered != null);
		// A single category holding both login and nickname would set both variables to it and
		// fail here.
		assertNotSame(registered, not_registered);
	}
}
