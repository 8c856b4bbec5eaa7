/*
 * Edits the user color held by a UserStateProxy through the IconCell picker backed by
 * UserColorsService. The color string serves both as the cell text and as the dialog's preselected
 * value. A picked value is stored back as a string, and the parent list is then refreshed.
 */
package com.ixdatia.gui.adapters.cells.userstate;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.ixdatia.common.iconproviders.UserColorsService;
import com.ixdatia.common.model.UserStateProxy;
import com.ixdatia.gui.adapters.cells.IconCell;
import com.ixdatia.gui.controls.dialogs.IconPickerDialog;

public class UserColorCell extends IconCell<UserStateProxy> {

    public UserColorCell(Object adapter, String key, int icon_id, int name_id, UserStateProxy user_state_proxy, UserColorsService colors){
        super(adapter, key, icon_id, name_id, user_state_proxy, colors);
    }

    @Override
    public String getTextValue(){
        Log.d("BaseCell", "getTextValue()");
        UserStateProxy user_state_proxy = getObject();
        return user_state_proxy.getColor();
    }

    @Override
    public void prepareDialog(Context ctx, Dialog dialog) throws Throwable{
        Log.d("BaseCell", "prepareDialog()");
        IconPickerDialog icon_dialog = (IconPickerDialog)dialog;
        UserStateProxy user_state_proxy = getObject();
        icon_dialog.setValue(user_state_proxy.getColor());
    }

    @Override
    public void onValueSet(Object value){
        Log.d("BaseCell", "onValueSet()");
        try{
            // A null pick is ignored. Any other object is stored as its toString result.
            if (value != null){
                UserStateProxy user_state_proxy = getObject();
                user_state_proxy.setColor(value.toString());
                parentNotifyDataSetChanged();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
