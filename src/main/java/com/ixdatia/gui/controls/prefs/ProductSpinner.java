/*
 * Spinner of ProductInfo entries whose click opens a single-choice alert dialog in place of the
 * platform dropdown. init must run first: it builds the plain adapter the spinner shows and the
 * ProductAdapter the dialog lists, both over the same product list, and applies the starting
 * selection. performClick keeps the user's pick in selected_idx and applies it to the spinner only
 * when OK is pressed. Cancel leaves the selection as it was.
 */
package com.ixdatia.gui.controls.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.ixdatia.common.App;
import com.ixdatia.common.model.ProductInfo;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

import java.util.List;

public class ProductSpinner extends Spinner {

  //region ProductSpinnerCtor

  public ProductSpinner(Context context) {
    super(context);
  }

  public ProductSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProductSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  //endregion

  //region Init methods

  public void init(List<ProductInfo> products, int selected_idx) {
    Context ctx = App.instance().getContext();
    Context themed_ctx = new ContextThemeWrapper(ctx, R.style.AlertDialogList);

    this.adapter = new ArrayAdapter<ProductInfo>(themed_ctx,
      android.R.layout.simple_spinner_item, products);
    this.popup_adapter = new ProductAdapter(themed_ctx, products);
    setAdapter(adapter);
    // A value of -1 means no preselection, leaving the spinner on whatever position the adapter
    // starts with.
    if (selected_idx != -1) {
      setSelection(selected_idx);
    }
  }

  //endregion

  @Override
  public boolean performClick() {
    // Start from the current selection so that OK without a new choice keeps it.
    selected_idx = getSelectedItemPosition();
    AlertDialog dialog = new AlertDialog.Builder(getContext())
      .setTitle(App.instance().getString(R.string.account_type))
      .setSingleChoiceItems(popup_adapter, getSelectedItemPosition(), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          selected_idx = which;
        }
      })
      .setPositiveButton(App.instance().getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          setSelection(selected_idx);
        }
      })
      .setNegativeButton(App.instance().getString(R.string.cancel), null)
      .create();
    AppGui.instance().showDialog(dialog);

    // Returning true reports the click as handled; the superclass performClick that would open the
    // normal popup is never called.
    return true;
  }

  //region Members

  private int selected_idx;
  private BaseAdapter adapter;
  private ProductAdapter popup_adapter;

  //endregion
}
