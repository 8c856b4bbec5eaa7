/*
 * Shows a themed dialog that collects a group name, a password and a "remember" choice. The
 * constructor pre-fills the fields and moves focus to the password when only the name is known.
 * Once the dialog is shown, a text watcher keeps OK enabled only while the name is non-blank and
 * the password is non-empty. Callers attach their own button handlers after show() and read the
 * trimmed name, the password and the checkbox state.
 */
package com.ixdatia.gui.controls.dialogs.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixdatia.common.App;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class GroupCredentialsDialog extends AlertDialog {

    private EditText txt_group_name;
    private EditText txt_password;
    private CheckBox cb_remember;

    /**
     * getButton returns the button only after the dialog has been created, so call this after
     * show(). The listener replaces the handler AlertDialog installs, so a click no longer
     * dismisses the dialog unless the listener does so.
     */
    public void setOnOkClickListener(View.OnClickListener btn_ok_on_click) {
        Button btn_ok = getButton(AlertDialog.BUTTON_POSITIVE);
        btn_ok.setOnClickListener(btn_ok_on_click);
    }

    /**
     * Has the same timing rule and the same effect on dismissal as the OK variant above.
     */
    public void setOnCancelClickListener(View.OnClickListener btn_cancel_on_click) {
        Button btn_cancel = getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_cancel.setOnClickListener(btn_cancel_on_click);
    }

    /**
     * Runs only once the dialog is shown, when the buttons exist. It sets OK's state for the
     * pre-filled values right away, then re-checks it on every edit.
     */
    private OnShowListener on_dialog_show = new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            Button btn_ok = getButton(AlertDialog.BUTTON_POSITIVE);

            updateOkButton(btn_ok);

            TextWatcher text_changed_listener = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateOkButton(btn_ok);
                }
            };

            // One watcher serves both fields, so an edit to either re-checks both conditions.
            txt_group_name.addTextChangedListener(text_changed_listener);
            txt_password.addTextChangedListener(text_changed_listener);
        }

        private void updateOkButton(Button btn_ok) {
            // A name of "  " counts as blank and keeps OK disabled, while a password of " " is
            // non-empty and enables it. Only the name is trimmed, by getGroupName.
            btn_ok.setEnabled(StringUtils.isNotBlank(txt_group_name.getText().toString()) && StringUtils.isNotEmpty(txt_password.getText().toString()));
        }
    };

    public String getGroupName() {
        // Trimming matches the non-blank check above, so " North " is returned as "North".
        return StringUtils.trim(txt_group_name.getText().toString());
    }

    public String getPassword() {
        return txt_password.getText().toString();
    }

    public boolean isRememberChecked() {
        return cb_remember.isChecked();
    }

    /**
     * Construct dialog
     * @param title_id   Dialog title (resource id)
     * @param remember   Remember credentials settings flag
     * @param group_name Initial group name
     * @param password   Initial password
     */
    public GroupCredentialsDialog(Context context, int title_id, boolean remember, String group_name, String password) {
        super(context);

        // Inflates from a themed wrapper around the application context, not from the context
        // passed in, so the layout takes the AlertDialog style.
        Context themed_ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialog);
        LayoutInflater layout_inflater = LayoutInflater.from(themed_ctx);
        View view = layout_inflater.inflate(R.layout.dlg_groupcredentials, null);

        txt_group_name = (EditText) view.findViewById(R.id.txt_group_name);
        txt_password = (EditText) view.findViewById(R.id.txt_password);
        cb_remember = (CheckBox) view.findViewById(R.id.cb_remember);

        // Null or empty initial values leave a field as the layout defines it.
        if (StringUtils.isNotEmpty(group_name)) {
            txt_group_name.setText(group_name);
        }
        if (StringUtils.isNotEmpty(password)) {
            txt_password.setText(password);
        }
        if (StringUtils.isNotEmpty(group_name) && StringUtils.isEmpty(password)) {
            // Focus on password field
            txt_group_name.setText(group_name);
            txt_password.requestFocus();
        }

        cb_remember.setChecked(remember);
        // When credentials are already remembered, the box stays checked but is hidden, so
        // isRememberChecked reports true.
        if (remember) {
            cb_remember.setVisibility(View.GONE);
        }

        setTitle(title_id);
        setIcon(R.drawable.icon_group);
        setView(view);
        // Null listeners only create the buttons; the real handlers come from setOnOkClickListener
        // and setOnCancelClickListener.
        setButton(AlertDialog.BUTTON_POSITIVE, App.instance().getString(R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(AlertDialog.BUTTON_NEGATIVE, App.instance().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        setOnShowListener(on_dialog_show);
    }

}
