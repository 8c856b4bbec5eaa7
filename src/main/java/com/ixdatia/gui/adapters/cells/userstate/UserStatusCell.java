/*
 * Edits the integer status of a UserStateProxy through the IconCell picker backed by
 * UserStatusIconsService. The status picks the icon shown, looked up through the stored service
 * reference, and is also the dialog's preselected value. A picked Integer is stored and the parent
 * list is refreshed. Each populate also shows a fixed description line under the field.
 */
package com.ixdatia.gui.adapters.cells.userstate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.ixdatia.common.iconproviders.UserStatusIconsService;
import com.ixdatia.common.model.UserStateProxy;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.adapters.cells.IconCell;
import com.ixdatia.gui.controls.dialogs.IconPickerDialog;
import com.ixdatia.hunting.R;

public class UserStatusCell extends IconCell<UserStateProxy> {

    /**
     * Stored because getIcon needs it for the status-to-drawable lookup.
     */
    private UserStatusIconsService user_status_icons;

    public UserStatusCell(Object adapter, String key, int icon_id, int name_id, UserStateProxy user_state_proxy, UserStatusIconsService user_status_icons){
        super(adapter, key, icon_id, name_id, user_state_proxy, user_status_icons);
        this.user_status_icons = user_status_icons;
    }

    @Override
    protected Drawable getIcon(){
        Log.d("BaseCell", "getIcon()");
        UserStateProxy user_state_proxy = getObject();
        return user_status_icons.getIconDrawable(user_state_proxy.getStatus());
    }

    @Override
    protected void populateHolder(BaseCell.BaseViewHolder holder) {
        super.populateHolder(holder);
        // Only layouts that have a description view get the text, and that view is made visible on
        // every populate.
        if (holder.txt_field_descr != null) {
            holder.txt_field_descr.setVisibility(View.VISIBLE);
            holder.txt_field_descr.setText(R.string.user_status_descr);
        }
    }

    @Override
    public void prepareDialog(Context ctx, Dialog dialog) throws Throwable{
        Log.d("BaseCell", "prepareDialog()");
        IconPickerDialog icon_dialog = (IconPickerDialog)dialog;
        UserStateProxy user_state_proxy = getObject();
        icon_dialog.setValue(user_state_proxy.getStatus());
    }

    @Override
    public void onValueSet(Object value){
        Log.d("BaseCell", "onValueSet()");
        try{
            // A value that is not an Integer, including null, is ignored and leaves the status
            // unchanged.
            if (value instanceof Integer){
                UserStateProxy user_state_proxy = getObject();
                user_state_proxy.setStatus((Integer)value);
                parentNotifyDataSetChanged();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
