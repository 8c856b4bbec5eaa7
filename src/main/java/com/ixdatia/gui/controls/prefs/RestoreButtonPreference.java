/*
 * Settings row with a button that restores the app database from the SD card after the user
 * confirms. Clicks are wired in onBindView. onClick only opens a yes/no box, and the restore
 * itself runs inside the Yes handler, overwriting the current notes.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixdatia.common.App;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class RestoreButtonPreference extends Preference implements View.OnClickListener {

  //region RestoreButtonPreferenceCtor

  public RestoreButtonPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.prefs_widget_button);
  }

  //endregion

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    Button btn = (Button) view.findViewById(R.id.btn_preference);
    if (btn != null) {
      btn.setText("Restore");
      btn.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    // The null second listener means that choosing No just closes the box and does nothing.
    MessageBox.showYesNo(
      "WARNING!!!\nWould you really like to overwrite and lose current Notes and restore IxdaTia Notes database from SD card?",
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Any Throwable from the restore is caught and shown in a message box, so a failure is
          // reported instead of escaping the dialog callback.
          try {
            App.instance().getDatabaseHelper().restoreDatabase();
            MessageBox.showInfo("IxdaTia Notes database was successfully restored");
          } catch (Throwable ex) {
            MessageBox.show(ex);
          }
        }
      }, null
    );
  }
}
