/*
 * Turns the base drop-down dialog into a journal-type picker backed by standard Android spinner
 * layouts. setDropDownItems builds an ArrayAdapter over the given types and adds the current value
 * on top when no type has that name. Selected items are turned into their names by setValue and
 * getValue. The color methods pass through to the JournalTypeDropDownInputView made in createView.
 */
package com.ixdatia.gui.controls.dialogs.record;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ixdatia.common.data.RecordDao;
import com.ixdatia.gui.controls.DropDownInputView;
import com.ixdatia.gui.controls.dialogs.DropDownDialog;
import com.ixdatia.gui.controls.dialogs.OnValueSetListener;
import com.ixdatia.gui.controls.record.JournalTypeDropDownInputView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class JournalTypeDropDownDialog extends DropDownDialog {
    private static final String TAG = "JournalTypeDropDownDialog";

    private List<RecordDao.JournalTypeItem> journal_types;

    public JournalTypeDropDownDialog(Context context, List<RecordDao.JournalTypeItem> journal_types, OnValueSetListener listener) {
        super(context, listener);

        this.journal_types = journal_types;
    }

    protected View createView(Context context) {
        Log.d(TAG, "createView()");
        return new JournalTypeDropDownInputView(context);
    }

    protected void setDropDownView(View view) {
        Log.d(TAG, "setDropDownView()");
        // The color methods cast dd_view to JournalTypeDropDownInputView, so it must be the view
        // createView returned.
        dd_view = (DropDownInputView) view;
    }

    /**
     * The list argument is ignored. When cur_value matches no type's name, a copy gets a
     * JournalTypeItem for it at index 0: [Rut, Feed] with "Other" gives [Other, Rut, Feed].
     * Otherwise the adapter gets the caller's list itself.
     */
    public void setDropDownItems(Context ctx, List<String> ignored, String cur_value) {
        Log.d(TAG, "setDropDownItems(), cur_value:" + cur_value);

        boolean contains_cur_value = false;
        for (RecordDao.JournalTypeItem jti : journal_types) {
            if (StringUtils.equals(jti.name, cur_value)) {
                contains_cur_value = true;
                break;
            }
        }

        List<RecordDao.JournalTypeItem> adapter_list;
        if (contains_cur_value) {
            adapter_list = this.journal_types;
        } else {
            adapter_list = new ArrayList<RecordDao.JournalTypeItem>(journal_types);
            adapter_list.add(0, new RecordDao.JournalTypeItem(cur_value));
        }
        // ArrayAdapter fills each row's text from the item's toString().
        ArrayAdapter<RecordDao.JournalTypeItem> adapter = new ArrayAdapter<RecordDao.JournalTypeItem>(ctx, android.R.layout.simple_spinner_item, adapter_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dd_view.setDropDownAdapter(adapter);
    }

    /**
     * A selected JournalTypeItem is reduced to its name; other values pass through unchanged.
     */
    public void setValue(Object value) {
        if (value instanceof RecordDao.JournalTypeItem) {
            RecordDao.JournalTypeItem jti = (RecordDao.JournalTypeItem) value;
            super.setValue(jti.name);
        } else {
            super.setValue(value);
        }
    }

    /**
     * Turns an item held by the base dialog back into its name.
     */
    public Object getValue() {
        Object value = super.getValue();
        if (value instanceof RecordDao.JournalTypeItem) {
            RecordDao.JournalTypeItem jti = (RecordDao.JournalTypeItem) value;
            value = jti.name;
        }
        return value;
    }

    public void setJournalTypeColor(int type_color) {
        JournalTypeDropDownInputView jt_dd_view = (JournalTypeDropDownInputView) dd_view;
        jt_dd_view.setJournalTypeColor(type_color);
    }

    public int getJournalTypeColor() {
        JournalTypeDropDownInputView jt_dd_view = (JournalTypeDropDownInputView) dd_view;
        return jt_dd_view.getJournalTypeColor();
    }

}
