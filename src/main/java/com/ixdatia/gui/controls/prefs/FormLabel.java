/*
 * Italic 16dip label with a 15dip gap above it, applied by init from each constructor after the
 * superclass has read any layout attributes.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FormLabel extends TextView {

  //region FormLabelCtor

  public FormLabel(Context context) {
    super(context);
    init();
  }

  public FormLabel(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FormLabel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  //endregion

  private static final float TOP_PADDING = 15f;

  private void init() {
    // applyDimension turns the 15dip into pixels for the current display. For example, at a
    // density of 2.0 it gives 30, and the cast drops any fraction.
    int top_padding_px = (int) TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      TOP_PADDING,
      getResources().getDisplayMetrics()
    );
    setPadding(0, top_padding_px, 0, 0);
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    setTypeface(null, Typeface.ITALIC);
  }
}
