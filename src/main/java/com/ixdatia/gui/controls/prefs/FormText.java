/*
 * Text view that always shows 18dip bold text; each constructor calls init after the superclass,
 * so these values replace any size or style from a layout.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FormText extends TextView {
  //region FormTextCtor

  public FormText(Context context) {
    super(context);
    init();
  }

  public FormText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FormText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  //endregion

  private void init() {
    // The dip unit follows screen density but not the user's font scale setting.
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    setTypeface(null, Typeface.BOLD);
  }
}
