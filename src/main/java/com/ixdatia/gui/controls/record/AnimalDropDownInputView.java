/*
 * Drop-down input for an animal name that pairs the text with a silhouette icon picker and with a
 * link that opens a Wikipedia search for the name. Picking a list item sets both the name and its
 * icon. Typing keeps the link text in step with the field, and clearing the field also resets the
 * icon through setAnimalIcon. Icons go in and out by name, converted to picker ids by the
 * silhouette icon service.
 */
package com.ixdatia.gui.controls.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.iconproviders.AnimalSilIconsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.DropDownInputView;
import com.ixdatia.gui.controls.pickers.IconPickerView;
import com.ixdatia.hunting.R;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class AnimalDropDownInputView extends DropDownInputView
  implements View.OnTouchListener {

  //region AnimalDropDownInputViewCtor

  public AnimalDropDownInputView(Context context) {
    super(context);
  }

  //endregion

  //region Overridden methods

  @Override
  protected void init(Context context) {
    super.init(context);

    icon_provider = App.instance().getAnimalSilIcons();

    icon_picker = (IconPickerView) view.findViewById(R.id.icon_picker);
    icon_picker.setIconProvider(icon_provider, GridView.AUTO_FIT);

    txt_wikipedia = (TextView) view.findViewById(R.id.txt_wikipedia);
    // LinkMovementMethod lets the text view take touch events. The actual navigation is done by
    // onTouch, registered just below.
    txt_wikipedia.setMovementMethod(LinkMovementMethod.getInstance());
    txt_wikipedia.setLinkTextColor(Color.WHITE);
    txt_wikipedia.setOnTouchListener(this);
  }

  @Override
  protected void createView(Context context) {
    Context themed_ctx = new ContextThemeWrapper(context, R.style.AlertDialog);
    // Inflated with this view as root, so the layout's views become children of this control and
    // pick up the AlertDialog theme from the wrapper.
    view = LayoutInflater.from(themed_ctx).inflate(R.layout.dlg_dropdowninput_animal, this);
  }

  @Override
  public String getItemText(Object item) {
    String item_text;

    // Null maps to an empty string, an AnimalItem to its name, and any other object to toString,
    // so the field never shows the word null.
    if (item == null) {
      item_text = "";
    } else if (item instanceof RecordDao.AnimalItem) {
      RecordDao.AnimalItem ai = (RecordDao.AnimalItem) item;
      item_text = ai.name;
    } else {
      item_text = item.toString();
    }

    return item_text;
  }

  @Override
  protected void onItemSelected(Object item) {
    Log.d(TAG, "onItemSelected()");
    super.onItemSelected(item);

    if (item instanceof RecordDao.AnimalItem) {
      RecordDao.AnimalItem ai = (RecordDao.AnimalItem) item;
      // A sil_id of 0 means the item has no silhouette of its own, so the provider's default icon
      // is selected instead.
      if (ai.sil_id != 0) {
        icon_picker.setSelectedIconId(ai.sil_id);
      } else {
        int def_icon_id = icon_provider.getDefaultIconID();
        icon_picker.setSelectedIconId(def_icon_id);
      }
    }
  }

  //endregion

  //region Public getters and setters

  public void setAnimalIcon(String icon) {
    Log.d(TAG, "setAnimalIcon(), icon:" + icon);
    // The provider maps the name to a picker id, so callers can pass the stored icon name
    // directly.
    int icon_id = icon_provider.getIconIDByName(icon);
    icon_picker.setSelectedIconId(icon_id);
  }

  public String getAnimalIcon() {
    Log.d(TAG, "getAnimalIcon()");
    // Returns the name the provider maps back from whatever icon the picker has selected.
    int icon_id = icon_picker.getSelectedIconId();
    return icon_provider.getNameByIconID(icon_id);
  }

  //endregion

  //region TextWatcher implementation

  @Override
  public void afterTextChanged(Editable s) {
    super.afterTextChanged(s);

    // animal keeps the current text for onTouch and is null when the field is empty, which
    // disables the link. For example, typing "Roe deer" sets animal to "Roe deer" and fills the
    // open_in_wikipedia_1 format with it.
    if (s.length() > 0) {
      Log.d(TAG, "afterTextChanged(), s:" + s);
      animal = s.toString();
      text = App.instance().format(R.string.open_in_wikipedia_1, animal);
    } else {
      Log.d(TAG, "afterTextChanged(), s is empty");
      animal = null;
      text = App.instance().getString(R.string.animal_not_selected);
      setAnimalIcon("");
    }

    // The whole message is underlined so that it reads as a link, since it is set as plain spanned
    // text.
    SpannableString span = new SpannableString(text);
    span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
    txt_wikipedia.setText(span);
  }

  //endregion

  //region View.OnTouchListener implementation

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean consumed = true;

    // Only a finger-up event with a name set opens the browser and is consumed. Every other event
    // returns false, so normal touch handling goes on.
    if (event.getAction() == MotionEvent.ACTION_UP && animal != null) {
      Locale locale = App.instance().getSettings().getLocale();
      String lang_code = locale.getLanguage();
      // A locale with a blank language code would produce a host with no subdomain, so the English
      // site is used instead.
      if (StringUtils.isBlank(lang_code)) {
        lang_code = "en"; //en by default
      }
      String link = String.format("http://%s.wikipedia.org/wiki/Special:Search/%s", lang_code, animal.replace("/", " "));
      Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
      // Started from the current activity, because this view holds no activity of its own.
      AppGui.instance().currentActivity().startActivity(browser_intent);
    } else {
      consumed = false;
    }

    return consumed;
  }

  //endregion

  //region Members

  private static final String TAG = "AnimalDropDownInputView";
  private AnimalSilIconsService icon_provider;
  private IconPickerView icon_picker;
  private TextView txt_wikipedia;
  private String text;
  /**
   * The typed animal name, or null while the field is empty; onTouch reads it to decide whether to
   * open the link.
   */
  private String animal;
  //endregion
}
