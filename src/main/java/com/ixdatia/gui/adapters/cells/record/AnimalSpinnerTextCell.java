/*
 * Edits the animal of a RecordInfo through a drop-down and shows the chosen animal's silhouette
 * icon beside its text. getDialog builds an AnimalDropDownDialog over the supplied animal list and
 * keeps it in a field. prepareDialog then seeds that dialog with the record's current icon name,
 * and onValueSet copies the dialog's icon name back into the record before the base handling runs.
 * The view holder turns that icon name into a resource ID through the app's AnimalSilIconsService.
 */
package com.ixdatia.gui.adapters.cells.record;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixdatia.common.App;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.iconproviders.AnimalSilIconsService;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.controls.dialogs.DropDownDialog;
import com.ixdatia.gui.controls.dialogs.record.AnimalDropDownDialog;
import com.ixdatia.hunting.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AnimalSpinnerTextCell extends SpinnerTextCell<RecordInfo> {
    public static final String TAG = "AnimalSpinnerTextCell";
    /**
     * The choices handed to each new dialog; only the reference passed to the constructor is
     * stored.
     */
    private List<RecordDao.AnimalItem> animals;
    /**
     * Set only by getDialog and read by prepareDialog, so getDialog must run before prepareDialog
     * on this cell.
     */
    private AnimalDropDownDialog dialog;

    public AnimalSpinnerTextCell(Object adapter, int name_id, RecordInfo obj, List<RecordDao.AnimalItem> animals) {
        super(adapter, "animal", name_id, obj, null);
        this.animals = animals;
    }

    @Override
    public DropDownDialog getDialog(Context ctx) {
        Log.d(TAG, "getDialog()");
        dialog = new AnimalDropDownDialog(ctx, animals, this);
        return dialog;
    }

    @Override
    public void prepareDialog(Context ctx, Dialog dialog) throws Throwable {
        Log.d(TAG, "prepareDialog()");
        this.dialog.setAnimalIcon(this.getObject().animal_icon);
        super.prepareDialog(ctx, dialog);
    }

    @Override
    public void onValueSet(Object value) {
        Log.d(TAG, "onValueSet():" + value);
        // If no dialog has been created there is no picked icon, so the record's icon name keeps
        // its value.
        if (this.dialog != null) {
            Log.d(TAG, "dialog.getAnimalIcon():" + this.dialog.getAnimalIcon());
            this.getObject().animal_icon = this.dialog.getAnimalIcon();
        }
        super.onValueSet(value);
    }

    @Override
    protected BaseCell.BaseViewHolder createViewHolder(View cell_view) {
        return new AnimalTextViewHolder(cell_view);
    }

    protected static class AnimalTextViewHolder extends TextCell.TextViewHolder<AnimalSpinnerTextCell> {
        public ImageView iv_picture;

        protected AnimalTextViewHolder(View convert_view) {
            super(convert_view);
            iv_picture = (ImageView) convert_view.findViewById(R.id.iv_picture);
        }

        @Override
        public void populate(AnimalSpinnerTextCell cell) {
            super.populate(cell);
            // The layout may lack an iv_picture view, in which case no icon handling happens.
            if (iv_picture != null) {
                RecordInfo record_info = cell.getObject();
                AnimalSilIconsService animal_sil_icons = App.instance().getAnimalSilIcons();
                int icon_id = 0;
                // A null or empty icon name skips the lookup and leaves icon_id at 0, which hides
                // the image. A name that the service maps to 0 is hidden the same way.
                if (StringUtils.isNotEmpty(record_info.animal_icon)) {
                    icon_id = animal_sil_icons.getIconIDByName(record_info.animal_icon);
                }
                if (icon_id != 0) {
                    iv_picture.setImageResource(icon_id);
                    iv_picture.setVisibility(View.VISIBLE);
                } else {
                    iv_picture.setVisibility(View.GONE);
                }
            }
        }
    }
}
