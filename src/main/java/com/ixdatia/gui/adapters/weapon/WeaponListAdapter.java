/*
 * Shows weapons as list rows, one per WeaponInfo in the base adapter's list. Each row view keeps a
 * ViewHolder in its tag, and getView fills that holder from the weapon at the row's position.
 * Name, type and comments are shown only when non-empty, and the thumbnail comes from the first
 * picture slot that holds an ID.
 */
package com.ixdatia.gui.adapters.weapon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;
import com.ixdatia.gui.controls.ThumbnailHelper;
import com.ixdatia.hunting.R;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class WeaponListAdapter extends BaseListSectionAdapter<WeaponInfo> {

    public WeaponListAdapter(Context context) {
        super(context, R.layout.item_weapon);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // A recycled row already holds its ViewHolder in the tag, so the findViewById lookups run
        // once per inflated row; a new row gets its holder here, before the cast below.
        if (view.getTag() == null)
            view.setTag(new ViewHolder(view));

        ViewHolder holder = (ViewHolder)view.getTag();

        WeaponInfo weapon = getList().get(position);
        holder.populate(weapon);

        return view;
    }

    private class ViewHolder {
        private TextView txt_name;
        private TextView txt_type;
        private TextView txt_comments;
        private ImageView img_picture;

        public ViewHolder(View convertView) {
            txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            txt_type = (TextView) convertView.findViewById(R.id.txt_type);
            txt_comments = (TextView) convertView.findViewById(R.id.txt_comments);
            img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
        }

        public void populate(WeaponInfo weapon) {
            // StringUtils.isEmpty is true for both null and "", so either one hides the view; both
            // branches set visibility because a recycled row may still show an earlier weapon's
            // state.
            if (!StringUtils.isEmpty(weapon.name)) {
                txt_name.setText(weapon.name);
                txt_name.setVisibility(View.VISIBLE);
            }
            else
                txt_name.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(weapon.type)) {
                txt_type.setText(weapon.type);
                txt_type.setVisibility(View.VISIBLE);
            }
            else
                txt_type.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(weapon.comments)) {
                txt_comments.setText(weapon.comments);
                txt_comments.setVisibility(View.VISIBLE);
            }
            else
                txt_comments.setVisibility(View.GONE);

            // use the first of the three picture slots that holds an item
            UUID media_item_id = null;
            // Stops at the first non-null ID: if slot 0 is empty and slot 1 holds an ID, slot 1's
            // picture is shown; if every slot is null the variable stays null and the image is
            // hidden.
            for(int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; i++) {
                media_item_id = weapon.getMediaItemID(i);
                if (media_item_id != null)
                    break;
            }
            if (media_item_id != null) {
                img_picture.setVisibility(View.VISIBLE);
                ThumbnailHelper.display(media_item_id, img_picture);
            }
            else
                img_picture.setVisibility((View.GONE));
        }

    }
}
