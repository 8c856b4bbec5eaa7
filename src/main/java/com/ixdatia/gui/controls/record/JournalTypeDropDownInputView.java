/*
 * Drop-down input for a journal type that pairs the name with a color picker, where each color is
 * an icon in the journal type color service. Colors move between int and string form through
 * Utils. The setter turns the int into a name to find the icon id, and the getter maps the
 * selected icon id back to a name and parses it. Choosing a list item selects that item's color,
 * and clearing the text calls setJournalTypeColor with 0.
 */
package com.ixdatia.gui.controls.record;

import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.ixdatia.common.App;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.iconproviders.JournalTypeColorsService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.controls.DropDownInputView;
import com.ixdatia.gui.controls.pickers.IconPickerView;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class JournalTypeDropDownInputView extends DropDownInputView {

  //region JournalTypeDropDownInputViewCtor

  public JournalTypeDropDownInputView(Context context) {
    super(context);
  }

  //endregion

  //region Overridden methods

  @Override
  protected void init(Context context) {
    super.init(context);

    icon_provider = App.instance().getJournalTypeColors();

    icon_picker = (IconPickerView) view.findViewById(R.id.icon_picker);
    icon_picker.setIconProvider(icon_provider, GridView.AUTO_FIT);
  }

  @Override
  protected void createView(Context context) {
    Context themed_ctx = new ContextThemeWrapper(context, R.style.AlertDialog);
    view = LayoutInflater.from(themed_ctx).inflate(R.layout.dlg_dropdowninput_journal_type, this);
  }

  @Override
  public String getItemText(Object item) {
    String s;

    if (item == null) {
      s = "";
    } else if (item instanceof RecordDao.JournalTypeItem) {
      RecordDao.JournalTypeItem jti = (RecordDao.JournalTypeItem) item;
      s = jti.name;
    } else {
      s = item.toString();
    }

    return s;
  }

  @Override
  protected void onItemSelected(Object item) {
    Log.d(TAG, "onItemSelected()");
    super.onItemSelected(item);

    if (item instanceof RecordDao.JournalTypeItem) {
      RecordDao.JournalTypeItem jti = (RecordDao.JournalTypeItem) item;
      // The item's color is already a string name, so it is looked up directly without converting
      // through an int.
      icon_picker.setSelectedIconId(icon_provider.getIconIDByName(jti.color));
    }
  }

  //endregion

  //region Public getters and setters

  public void setJournalTypeColor(int type_color) {
    Log.d(TAG, "setJournalTypeColor(), type_color:" + Utils.colorToString(type_color));
    // The same string that is logged is used as the lookup name, so the provider's names must
    // match the format of Utils.colorToString.
    String name = Utils.colorToString(type_color);
    int icon_id = icon_provider.getIconIDByName(name);
    icon_picker.setSelectedIconId(icon_id);
  }

  public int getJournalTypeColor() {
    Log.d(TAG, "getJournalTypeColor()");
    int icon_id = icon_picker.getSelectedIconId();
    String name = icon_provider.getNameByIconID(icon_id);
    // If the selected icon has no name, 0 is returned instead of parsing an empty string.
    return StringUtils.isEmpty(name) ? 0 : Utils.colorToInt(name);
  }

  //endregion

  //region TextWatcher implementation

  @Override
  public void afterTextChanged(Editable s) {
    super.afterTextChanged(s);

    // Only an emptied field resets the color. Typing a name leaves the picker unchanged until an
    // item is selected.
    if (s.length() == 0) {
      setJournalTypeColor(0);
    }
  }

  //endregion

  //region Members

  private static final String TAG = "JournalTypeDropDownInputView";
  private JournalTypeColorsService icon_provider;
  private IconPickerView icon_picker;

  //endregion
}
