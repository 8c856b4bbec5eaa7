/*
 * List preference for the app language. Once a new choice is accepted, it pushes that choice into
 * the settings service and the running app.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Gravity;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.controls.ToastHelper;
import com.ixdatia.hunting.R;

public class LanguagePreference extends ListPreference {

  public LanguagePreference(Context context) {
    super(context);
  }

  public LanguagePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean callChangeListener(Object newValue) {
    // The extra work only runs when the base check, including any registered listener, accepts the
    // change. After storing locale and culture and flagging the change, setLocale applies it to
    // the app, and the toast asks for a restart.
    boolean res = super.callChangeListener(newValue);
    if (res) {
      SettingsService settings = App.instance().getSettings();
      settings.setLocaleAndCultureByLanguage((String) newValue);
      settings.setLanguageChanged();
      App.instance().setLocale();

      ToastHelper.show(App.instance().getString(R.string.advice_lang_change_restart), Gravity.CENTER);
    }
    return res;
  }
}
