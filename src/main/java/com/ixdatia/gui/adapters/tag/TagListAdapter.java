/*
 * Renders tag rows. getView takes the row view from the base adapter, attaches a ViewHolder the
 * first time a view is seen, and fills it from the tag at that position. Because rows are
 * recycled, populate rewrites every colour, badge, text and visibility it touches. The position
 * and distance lines are filled only by their own populatePosition and populateDistance calls, not
 * by getView.
 */
package com.ixdatia.gui.adapters.tag;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.common.utils.DecimalFormatter;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;
import com.ixdatia.gui.controls.ThumbnailHelper;
import com.ixdatia.hunting.R;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class TagListAdapter extends BaseListSectionAdapter<TagInfo> {

	public TagListAdapter(Context context) {
		super(context, R.layout.item_tag);
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {

		View view = super.getView(position, convert_view, parent);

		// A view without a tag is new. A recycled view already carries its holder, so findViewById
		// runs once per row view.
		if (view.getTag() == null)
			view.setTag(new ViewHolder(view));

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.populate(context, getList().get(position));

		return view;
	}
	
    public static class ViewHolder
    {
        private ImageView img_type;
        private ImageView img_status;
        private TextView txt_name;
        private TextView txt_comments;
        private TextView txt_time;
        private TextView txt_location;
        private ImageView img_picture;
        private TextView txt_position;
        private TextView txt_distance;

        public ViewHolder(View convert_view){
            img_type = (ImageView) convert_view.findViewById(R.id.img_type);
            img_status = (ImageView) convert_view.findViewById(R.id.img_status);
            txt_name = (TextView) convert_view.findViewById(R.id.txt_name);
            txt_comments = (TextView) convert_view.findViewById(R.id.txt_comments);
            txt_time = (TextView) convert_view.findViewById(R.id.txt_time);
            txt_location = (TextView) convert_view.findViewById(R.id.txt_location);
            img_picture = (ImageView) convert_view.findViewById(R.id.img_picture);
            txt_position = (TextView) convert_view.findViewById(R.id.txt_position);
            txt_distance = (TextView) convert_view.findViewById(R.id.txt_distance);
        }

        public void populate(Context context, TagInfo tag)
        {
            // A resource id of 0 means the icon name did not resolve to a drawable, and the
            // default tag drawable is used.
            int img_type_id = Utils.getDrawableResourceId(context, tag.icon);
            if (img_type_id == 0)
                img_type_id = R.drawable.tag_default;
            img_type.setImageResource(img_type_id);

            // Expired tags are greyed and get the expired badge whatever their visibility. The
            // visibility badge is chosen only for tags that have not expired.
            if (tag.isExpired())
            {
                txt_name.setTextColor(Color.GRAY);
                txt_comments.setTextColor(Color.GRAY);
                txt_time.setTextColor(Color.GRAY);
                txt_location.setTextColor(Color.GRAY);

                img_status.setVisibility(View.VISIBLE);
                img_status.setImageResource(R.drawable.tag_expired_small);
            }
            else
            {

                // Set back to black explicitly, since a recycled row may still be grey from an
                // expired tag.
                txt_name.setTextColor(Color.BLACK);
                txt_comments.setTextColor(Color.BLACK);
                txt_time.setTextColor(Color.BLACK);
                txt_location.setTextColor(Color.BLACK);

                // PUBLIC shows the shared badge, and GROUPS_ONLY and SELECTED_GROUP share the
                // group badge. Any other visibility hides the badge with GONE, so it takes no
                // space.
                if (tag.visibility == VisibilityType.PUBLIC)
                {
                    img_status.setVisibility(View.VISIBLE);
                    img_status.setImageResource(R.drawable.tag_shared_small);
                }
                else if (tag.visibility == VisibilityType.GROUPS_ONLY || tag.visibility == VisibilityType.SELECTED_GROUP)
                {
                    img_status.setVisibility(View.VISIBLE);
                    img_status.setImageResource(R.drawable.tag_shared_group_only_small);
                }
                else
                    img_status.setVisibility(View.GONE);

            }

            // A null or empty name, comment or location hides its view instead of leaving a blank
            // line.
            if (!StringUtils.isEmpty(tag.name)) {
                txt_name.setText(tag.name);
                txt_name.setVisibility(View.VISIBLE);
            } else
                txt_name.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(tag.comments)) {
                txt_comments.setText(tag.comments);
                txt_comments.setVisibility(View.VISIBLE);
            } else
                txt_comments.setVisibility(View.GONE);

            txt_time.setText(TimeHelper.dateToDateTimeString(tag.time));

            if (!StringUtils.isEmpty(tag.location)) {
                txt_location.setText(tag.location);
                txt_location.setVisibility(View.VISIBLE);
            } else
                txt_location.setVisibility(View.GONE);

            UUID media_item_id = null;

            // Scans the picture slots in order and stops at the first media ID found. For example,
            // with slot 0 empty and slot 1 set, the loop breaks at i = 1 and slot 1's thumbnail is
            // shown.
            for (int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; i++) {
                media_item_id = tag.getMediaItemID(i);
                if (media_item_id != null)
                    break;
            }

            // Still null only when every slot below MAX_PICTURE_COUNT was empty, which hides the
            // picture view.
            if (media_item_id != null) {
                img_picture.setVisibility(View.VISIBLE);
                ThumbnailHelper.display(media_item_id, img_picture);
            } else
                img_picture.setVisibility(View.GONE);
        }

        public void populatePosition(TagInfo tag)
        {

            DecimalFormatter decimal_formatter = new DecimalFormatter();

            txt_position.setText(decimal_formatter.formatPosition(tag, false));

            txt_position.setVisibility(View.VISIBLE);
        }

        public void populateDistance(double distance)
        {
            // Only a positive distance is shown, converted from the standard value and formatted
            // by the converter. Zero or a negative value hides the view.
            if (distance > 0)
            {
                Number value = DistanceConverter.instance.convertFromStdValue(distance);
                txt_distance.setText(DistanceConverter.instance.formatConvertedValue(value));
                txt_distance.setVisibility(View.VISIBLE);
            }
            else
                txt_distance.setVisibility(View.GONE);
        }
    }
}
