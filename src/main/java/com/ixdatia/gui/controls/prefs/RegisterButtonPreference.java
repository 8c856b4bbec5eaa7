/*
 * Settings row whose button opens the registration screen. The constructor sets the button widget
 * layout, onBindView gives the button its localized label and sends clicks to this object, and
 * onClick asks AppGui to show the REGISTER activity.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

public class RegisterButtonPreference extends Preference implements View.OnClickListener {

  //region RegisterButtonPreferenceCtor

  public RegisterButtonPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.prefs_widget_button);
  }

  //endregion

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    Button btn = (Button) view.findViewById(R.id.btn_preference);
    // The null check skips the label and listener when the bound layout has no btn_preference
    // view.
    if (btn != null) {
      btn.setText(App.instance().getString(R.string.account_register));
      btn.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    AppGui.instance().showActivity(AppActivityTypes.REGISTER);
  }
}
