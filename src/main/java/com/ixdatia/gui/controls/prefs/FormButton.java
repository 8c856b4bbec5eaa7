/*
 * Button with a fixed width of 120 density-independent pixels and bold text; each constructor ends
 * in init, so the styling holds whether the view is built in code or from a layout.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixdatia.common.App;

public class FormButton extends Button {
  //region FormButtonCtor

  public FormButton(Context context) {
    super(context);
    init();
  }

  public FormButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FormButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  //endregion

  private void init() {
    // Converting through the app's screen metrics gives the button the same physical width on any
    // screen density.
    int width = App.instance().getScreenMetrics().convertFromDIPs(120.0F);
    setWidth(width);
    setTypeface(null, Typeface.BOLD);
  }
}
