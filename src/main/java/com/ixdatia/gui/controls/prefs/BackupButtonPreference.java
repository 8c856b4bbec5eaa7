/*
 * Shows a settings row with a button that backs up the app database when pressed. The constructor
 * swaps in the button widget layout, and onBindView labels the button and sends its clicks back to
 * this object.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixdatia.common.App;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class BackupButtonPreference extends Preference implements View.OnClickListener {

  //region BackupButtonPreferenceCtor

  public BackupButtonPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.prefs_widget_button);
  }

  //endregion

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    Button btn = (Button) view.findViewById(R.id.btn_preference);
    if (btn != null) {
      btn.setText("Backup");
      btn.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    // Any Throwable from the backup is caught and shown in a message box, so a failed backup is
    // reported rather than thrown out of the click handler.
    try {
      App.instance().getDatabaseHelper().backupDatabase();
      MessageBox.showInfo("IxdaTia Notes database was successfully backed up");
    } catch (Throwable ex) {
      MessageBox.show(ex);
    }
  }
}
