/*
 * Settings row with a button that opens the my-account screen only when a login and a password are
 * stored. onBindView gives the button its localized label and sends clicks here. onClick refreshes
 * the settings, checks the user settings, and then either shows an error box or switches activity.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class MyAccountButtonPreference extends Preference implements View.OnClickListener {

  //region MyAccountButtonPreferenceCtor

  public MyAccountButtonPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.prefs_widget_button);
  }

  //endregion

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    Button btn = (Button) view.findViewById(R.id.btn_preference);
    if (btn != null) {
      btn.setText(App.instance().getString(R.string.account_my_account));
      btn.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    SettingsService.UserSettings user_settings;
    SettingsService settings = App.instance().getSettings();

    // Runs before userSettings is read, so the checks below see the settings as they stand after
    // the exchange.
    settings.exchangeSettings(true);
    user_settings = settings.userSettings();

    String err = null;
    // The login is checked first, so when both are empty only the login error is shown.
    // StringUtils.isEmpty treats null and an empty string alike.
    if (StringUtils.isEmpty(user_settings.getLogin())) {
      err = App.instance().getString(R.string.E_EMAIL_OR_LOGIN_NOT_SPECIFIED);
    } else if (StringUtils.isEmpty(user_settings.getPassword())) {
      err = App.instance().getString(R.string.E_PASSWORD_NOT_SPECIFIED);
    }

    // On either error the method returns before the activity switch, so the account screen is
    // never opened without both values.
    if (err != null) {
      MessageBox.showError(err);
      return;
    }

    AppGui.instance().showActivity(AppActivityTypes.MYACCOUNT);
  }
}
