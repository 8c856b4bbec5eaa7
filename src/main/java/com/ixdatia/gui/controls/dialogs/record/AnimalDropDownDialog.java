/*
 * Turns the base drop-down dialog into an animal picker whose rows show a thumbnail, an optional
 * silhouette and a name. setDropDownItems builds the row list from the animals given to the
 * constructor and makes sure the current value appears in it. setValue and getValue convert a
 * selected AnimalItem to its name, so the base dialog deals in names. The icon methods pass
 * through to the AnimalDropDownInputView from createView.
 */
package com.ixdatia.gui.controls.dialogs.record;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.data.RecordDao;
import com.ixdatia.gui.controls.DropDownInputView;
import com.ixdatia.gui.controls.dialogs.DropDownDialog;
import com.ixdatia.gui.controls.dialogs.OnValueSetListener;
import com.ixdatia.gui.controls.record.AnimalDropDownInputView;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AnimalDropDownDialog extends DropDownDialog {
    private static final String TAG = "AnimalDropDownDialog";

    private List<RecordDao.AnimalItem> animals;

    public AnimalDropDownDialog(Context context, List<RecordDao.AnimalItem> animals, OnValueSetListener listener) {
        super(context, listener);

        this.animals = animals;
    }

    protected View createView(Context context) {
        Log.d(TAG, "createView()");
        return new AnimalDropDownInputView(context);
    }

    protected void setDropDownView(View view) {
        Log.d(TAG, "setDropDownView()");
        // The icon methods later cast dd_view to AnimalDropDownInputView, so the view stored here
        // must be the one createView built; any other type would make those casts fail.
        dd_view = (DropDownInputView) view;
    }

    /**
     * The list argument is not used; rows come from the animals list. If no animal's name equals
     * cur_value, an AnimalItem holding cur_value goes on top of a copy, so the caller's list is
     * left unchanged. Example: [Deer, Boar] with cur_value "Fox" gives [Fox, Deer, Boar]. A null
     * cur_value matches only an animal with a null name.
     */
    public void setDropDownItems(Context ctx, List<String> ignored, String cur_value) {
        Log.d(TAG, "setDropDownItems(), cur_value:" + cur_value);

        boolean contains_cur_value = false;
        for (RecordDao.AnimalItem ai : animals) {
            if (StringUtils.equals(ai.name, cur_value)) {
                contains_cur_value = true;
                break;
            }
        }
        if (contains_cur_value) {
            dd_view.setDropDownAdapter(new AnimalArrayAdapter(animals));
        } else {
            List<RecordDao.AnimalItem> animals_copy = new ArrayList<RecordDao.AnimalItem>(animals);
            animals_copy.add(0, new RecordDao.AnimalItem(cur_value));
            dd_view.setDropDownAdapter(new AnimalArrayAdapter(animals_copy));
        }
    }

    /**
     * An AnimalItem from the list is reduced to its name; any other value goes to the base dialog
     * unchanged.
     */
    public void setValue(Object value) {
        if (value instanceof RecordDao.AnimalItem) {
            RecordDao.AnimalItem ai = (RecordDao.AnimalItem) value;
            super.setValue(ai.name);
        } else {
            super.setValue(value);
        }
    }

    /**
     * The base may hold an AnimalItem picked from the list, so it is converted to its name here.
     */
    public Object getValue() {
        Object value = super.getValue();
        if (value instanceof RecordDao.AnimalItem) {
            RecordDao.AnimalItem ai = (RecordDao.AnimalItem) value;
            value = ai.name;
        }
        return value;
    }

    /**
     * Logs the icon, then hands it to the animal drop-down view, which relies on the cast
     * described at setDropDownView.
     */
    public void setAnimalIcon(String icon) {
        Log.d(TAG, "setAnimalIcon(), icon:" + icon);

        AnimalDropDownInputView animal_dd_view = (AnimalDropDownInputView) dd_view;
        animal_dd_view.setAnimalIcon(icon);
    }

    public String getAnimalIcon() {
        Log.d(TAG, "getAnimalIcon()");

        AnimalDropDownInputView animal_dd_view = (AnimalDropDownInputView) dd_view;
        return animal_dd_view.getAnimalIcon();
    }

    /**
     * The inflater is taken from the enclosing dialog when the adapter is built. Item ids are just
     * row positions.
     */
    class AnimalArrayAdapter extends BaseAdapter {
        private LayoutInflater inflater = getLayoutInflater();
        private List<RecordDao.AnimalItem> animals;

        public AnimalArrayAdapter(List<RecordDao.AnimalItem> animals) {
            this.animals = animals;
        }

        public int getCount() {
            return animals.size();
        }

        public Object getItem(int position) {
            return animals.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse their holder to avoid repeated holder lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_animal, null);
                holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
                holder.iv_sil = (ImageView) convertView.findViewById(R.id.iv_sil);
                holder.txt_animal = (TextView) convertView.findViewById(R.id.txt_animal);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RecordDao.AnimalItem ai = animals.get(position);

            // Each row gets a thumbnail from image_id, with no zero check, unlike the silhouette.
            holder.iv_thumbnail.setImageResource(ai.image_id);
            // A sil_id of 0 means no silhouette; the holder is hidden, so a recycled row does not
            // keep an older image.
            if (ai.sil_id != 0) {
                holder.iv_sil.setImageResource(ai.sil_id);
                holder.iv_sil.setVisibility(View.VISIBLE);
            } else {
                holder.iv_sil.setVisibility(View.GONE);
            }
            holder.txt_animal.setText(ai.name);

            return convertView;
        }

        private final class ViewHolder {
            public ImageView iv_thumbnail;
            public ImageView iv_sil;
            public TextView txt_animal;
        }
    }
}
