/*
 * Shows and edits the visibility setting of any SharedEntity. The displayed text comes from a
 * VisibilityType looked up by the entity's visibility code, with the group name attached only in
 * the selected-group case. A VisibilityTypeDialog, preselected with that same type, reports the
 * user's choice through onVisibilityTypeSet. That method writes both fields to the entity, marks
 * each one modified and refreshes the parent list.
 */
package com.ixdatia.gui.adapters.cells.tag;

import android.app.Dialog;
import android.content.Context;

import com.ixdatia.common.model.SharedEntity;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.controls.dialogs.tag.VisibilityTypeDialog;

public class VisibilityTypeTextCell<TModel extends SharedEntity> extends TextCell<TModel>
                                                                 implements VisibilityTypeDialog.OnVisibilityTypeSetListener{

    public VisibilityTypeTextCell(Object adapter, String key, int icon_id, int name_id, TModel entity){
        super(adapter, key, icon_id, name_id, entity);
        // Ellipsizing is turned off so that the value text is not shortened.
        setEllipsize(false);
    }

    @Override
    public String getTextValue(){
        // Any exception, or a visibility code with no matching type, yields an empty string
        // instead of propagating.
        try {
            VisibilityType vt = getVisibilityType();
            return vt != null ? vt.formatValue() : "";
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Dialog getDialog(Context ctx){
        VisibilityTypeDialog dialog = new VisibilityTypeDialog(ctx, this);
        dialog.setTitle(getName());
        return dialog;
    }

    @Override
    public void prepareDialog(Context ctx, Dialog dialog) throws Throwable{
        VisibilityTypeDialog visibility_dialog = ((VisibilityTypeDialog)dialog);
        visibility_dialog.setSelected(this.getVisibilityType());
    }

    @Override
    public void onVisibilityTypeSet(int visibility, String visibility_group){
        try {
            SharedEntity entity = getObject();
            entity.setVisibility(visibility);
            entity.onModified("visibility");
            // The group name is kept only for SELECTED_GROUP; every other choice stores an empty
            // group, so no stale group stays on the entity.
            if (visibility == VisibilityType.SELECTED_GROUP) {
                entity.setVisibilityGroup(visibility_group);
            }else{
                entity.setVisibilityGroup("");
            }
            entity.onModified("visibility_group");
            parentNotifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private VisibilityType getVisibilityType(){
        SharedEntity entity = getObject();
        // group_name is written onto the object that VisibilityType.get returns, so it matches the
        // entity as of this call.
        VisibilityType vt = VisibilityType.get(entity.getVisibility());
        if (vt == null) {
            vt = null;
        } else if (vt.visibility == VisibilityType.SELECTED_GROUP) {
            vt.group_name = entity.getVisibilityGroup();
        }else{
            vt.group_name = "";
        }
        return vt;
    }
}
