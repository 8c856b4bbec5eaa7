/*
 * Edits the journal type of a RecordInfo through a drop-down and shows the type's color icon next
 * to its text. getDialog builds a JournalTypeDropDownDialog over the given type list and stores
 * it. prepareDialog seeds that dialog with the record's type_color, and onValueSet writes the
 * dialog's color back to the record before delegating to the base class. The view holder converts
 * the stored int color to a name with Utils.colorToString and maps that name to an icon through
 * JournalTypeColorsService.
 */
package com.ixdatia.gui.adapters.cells.record;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixdatia.common.App;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.iconproviders.JournalTypeColorsService;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.controls.dialogs.DropDownDialog;
import com.ixdatia.gui.controls.dialogs.record.JournalTypeDropDownDialog;
import com.ixdatia.hunting.R;

import java.util.List;

public class JournalTypeSpinnerTextCell extends SpinnerTextCell<RecordInfo> {
    private List<RecordDao.JournalTypeItem> journal_types;
    /**
     * Assigned in getDialog and read by prepareDialog, so prepareDialog must follow getDialog for
     * this cell.
     */
    private JournalTypeDropDownDialog dialog;

    public JournalTypeSpinnerTextCell(Object adapter, int name_id, RecordInfo obj, List<RecordDao.JournalTypeItem> journal_types) {
        super(adapter, "type", name_id, obj, null);
        this.journal_types = journal_types;
    }

    @Override
    public DropDownDialog getDialog(Context ctx) {
        Log.d("SpinnerTextCell", "getDialog()");
        dialog = new JournalTypeDropDownDialog(ctx, journal_types, this);
        return dialog;
    }

    @Override
    public void prepareDialog(Context ctx, Dialog dialog) throws Throwable {
        Log.d("SpinnerTextCell", "prepareDialog()");
        this.dialog.setJournalTypeColor(this.getObject().type_color);
        super.prepareDialog(ctx, dialog);
    }

    @Override
    public void onValueSet(Object value) {
        // If no dialog has been created, type_color keeps its current value. The copy runs before
        // super.onValueSet, so the record already holds the new color when the base handling
        // starts.
        if (this.dialog != null) {
            Log.d("SpinnerTextCell", "dialog.getJournalTypeColor():" + this.dialog.getJournalTypeColor());
            this.getObject().type_color = this.dialog.getJournalTypeColor();
        }
        super.onValueSet(value);
    }

    @Override
    protected BaseCell.BaseViewHolder createViewHolder(View cell_view) {
        return new JournalTypeTextViewHolder(cell_view);
    }

    protected static class JournalTypeTextViewHolder extends TextCell.TextViewHolder<JournalTypeSpinnerTextCell> {
        public ImageView iv_picture;

        protected JournalTypeTextViewHolder(View convert_view) {
            super(convert_view);
            iv_picture = (ImageView) convert_view.findViewById(R.id.iv_picture);
        }

        @Override
        public void populate(JournalTypeSpinnerTextCell cell) {
            super.populate(cell);
            // The layout may lack an iv_picture view, in which case no icon handling happens.
            if (iv_picture != null) {
                RecordInfo record_info = cell.getObject();
                JournalTypeColorsService journal_type_colors = App.instance().getJournalTypeColors();
                int icon_id = 0;
                // A type_color of 0 counts as no color: the lookup is skipped, icon_id stays 0 and
                // the image is hidden.
                if (record_info.type_color != 0) {
                    icon_id = journal_type_colors.getIconIDByName(Utils.colorToString(record_info.type_color));
                }
                if (icon_id != 0) {
                    // The drawable is fetched from the color service by icon ID rather than loaded
                    // as a resource.
                    iv_picture.setImageDrawable(journal_type_colors.getIconDrawable(icon_id));
                    iv_picture.setVisibility(View.VISIBLE);
                } else {
                    iv_picture.setVisibility(View.GONE);
                }
            }
        }
    }
}
