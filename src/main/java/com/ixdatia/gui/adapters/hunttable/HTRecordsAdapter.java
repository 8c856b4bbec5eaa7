/*
 * Drives an expandable hunt table whose group rows show a record's category and whose child rows
 * show one record in detail. The base adapter is given the group and child layouts. Both overrides
 * take the view from super, attach a holder to its tag the first time, and bind the record from
 * getGroup or getChild. Groups are themselves HuntTableRecord objects, and only their Category is
 * read. RecordViewHolder is public so HTAnimalAdapter can bind its flat rows, which use the same
 * child layout.
 */
package com.ixdatia.gui.adapters.hunttable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.model.HuntTableRecord;
import com.ixdatia.gui.adapters.base.ExpandableFlatListAdapter;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class HTRecordsAdapter extends ExpandableFlatListAdapter<HuntTableRecord>
{

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    public HTRecordsAdapter(Context context)
    {
        super(context, R.layout.item_hunttable_group, R.layout.item_hunttable_child);
    }

    //--------------------------------------------------
    // Overridden methods
    //--------------------------------------------------

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convert_view, ViewGroup parent)
    {
        View view = super.getGroupView(groupPosition, isExpanded, convert_view, parent);
        if (null == view.getTag())
        {
            view.setTag(new GroupViewHolder(view));
        }
        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        // getGroup returns Object, so the cast is needed; a group that is not a HuntTableRecord
        // would throw ClassCastException here.
        holder.populate((HuntTableRecord) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convert_view, ViewGroup parent)
    {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convert_view, parent);
        if (null == view.getTag())
        {
            view.setTag(new RecordViewHolder(view));
        }
        RecordViewHolder holder = (RecordViewHolder) view.getTag();
        // Children are bound the same way, with their own holder type kept in the child view's
        // tag.
        holder.populate((HuntTableRecord) getChild(groupPosition, childPosition));
        return view;
    }


    //--------------------------------------------------
    // Holders
    //--------------------------------------------------

    private static class GroupViewHolder
    {
        //--------------------------------------------------
        // Fields
        //--------------------------------------------------

        private TextView txt_category;

        //--------------------------------------------------
        // Constructor
        //--------------------------------------------------

        public GroupViewHolder(View convert_view)
        {
            txt_category = (TextView) convert_view.findViewById(R.id.txt_category);
        }

        //--------------------------------------------------
        // Populate
        //--------------------------------------------------

        public void populate(HuntTableRecord record)
        {
            // Only the category text is shown; the group's other fields are not read.
            txt_category.setText(record.Category);
        }

    }

    /**
     * Binds one record into the child row layout. HTAnimalAdapter shares this holder, so changes
     * here affect both lists.
     */
    public static class RecordViewHolder
    {

        //--------------------------------------------------
        // Fields
        //--------------------------------------------------

        private ImageView img_traffic_light;
        private ImageView iv_thumbnail;
        private TextView txt_animal;
        private TextView txt_period;
        private TextView txt_areaname;
        private TextView txt_notes;

        //--------------------------------------------------
        // Constructor
        //--------------------------------------------------

        public RecordViewHolder(View convert_view)
        {
            // Looks up the six child views once; populate reuses them for each record bound to
            // this view.
            img_traffic_light = (ImageView) convert_view.findViewById(R.id.img_traffic_light);
            iv_thumbnail = (ImageView) convert_view.findViewById(R.id.iv_thumbnail);
            txt_animal = (TextView) convert_view.findViewById(R.id.txt_animal);
            txt_period = (TextView) convert_view.findViewById(R.id.txt_period);
            txt_areaname = (TextView) convert_view.findViewById(R.id.txt_areaname);
            txt_notes = (TextView) convert_view.findViewById(R.id.txt_notes);
        }

        //--------------------------------------------------
        // Populate
        //--------------------------------------------------

        public void populate(HuntTableRecord record)
        {
            // Status picks the light: allow shows green, deny shows red, and any other value hides
            // it. Every branch sets visibility, since a recycled row could still show the previous
            // record's light.
            if (record.Status == HuntTableRecord.STATUS_ALLOW_RULE)
            {
                img_traffic_light.setVisibility(View.VISIBLE);
                img_traffic_light.setImageResource(R.drawable.traffic_light_green);
            }
            else if (record.Status == HuntTableRecord.STATUS_DENY_RULE)
            {
                img_traffic_light.setVisibility(View.VISIBLE);
                img_traffic_light.setImageResource(R.drawable.traffic_light_red);
            }
            else
            {
                img_traffic_light.setVisibility(View.GONE);
            }

            // An id of zero or below falls back to the no_picture drawable, and the thumbnail is
            // made visible in both cases.
            int img_id = record.getAnimalImageId();
            if (img_id > 0)
            {
                iv_thumbnail.setImageResource(img_id);
            }
            else
            {
                iv_thumbnail.setImageResource(R.drawable.no_picture);
            }
            iv_thumbnail.setVisibility(View.VISIBLE);

            // Animal, period and area are set without an emptiness check, unlike the notes below.
            txt_animal.setText(record.Animal);
            txt_period.setText(record.getPeriod());
            txt_areaname.setText(record.AreaName);

            // Null or empty notes hide the notes view; otherwise the text is set and the view is
            // shown.
            if (StringUtils.isEmpty(record.Notes))
            {
                txt_notes.setVisibility(View.GONE);
            }
            else
            {
                txt_notes.setText(record.Notes);
                txt_notes.setVisibility(View.VISIBLE);
            }
        }

    }


}
