/*
 * Shows tracks in an expandable list under headers that are either the favourites group or a day.
 * Group and child rows use different layouts, so each get*View first drops a recycled view whose
 * holder belongs to the other row type. It then lets the base adapter supply the view and attaches
 * the matching holder. Each child row has a favourite checkbox: a user change is saved through
 * TracksService and reported through fireRefreshNeeded, while changes made while filling the row
 * are ignored.
 */
package com.ixdatia.gui.adapters.track;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackGroup;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.gui.adapters.base.ExpandableGroupsListAdapter;
import com.ixdatia.hunting.R;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class TrackListAdapter extends ExpandableGroupsListAdapter<TrackGroup, TrackBase>
{
    private final static String TAG = "TrackListAdapter";


    /**
     * Notified after a favourite change has been saved, so the owner can reload the list.
     */
    public interface TrackListAdapterListener
    {
        void onRefreshNeeded();
    }



    /**
     * May stay null, in which case fireRefreshNeeded does nothing.
     */
    private TrackListAdapterListener listener;
    public void setListener(TrackListAdapterListener listener) {
        this.listener = listener;
    }

    public void fireRefreshNeeded() {
        if (listener != null)
            listener.onRefreshNeeded();
    }


    public TrackListAdapter(Context context) {
        super(context, R.layout.item_track_group, R.layout.item_track_child);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convert_view, ViewGroup parent) {
        Log.d(TAG, "getGroupView(), gp:" + groupPosition + ", view:" + convert_view);

        // a recycled view may carry a holder of the other row type
        if (convert_view != null && convert_view.getTag() != null && !(convert_view.getTag() instanceof GroupViewHolder)) {
            Log.d(TAG, "wrong convert_view");
            convert_view = null;
        }

        convert_view = super.getGroupView(groupPosition, isExpanded, convert_view, parent);
        // A view returned without a tag has no holder yet. One is stored on it so later reuses
        // skip findViewById.
        if (convert_view.getTag() == null)
            convert_view.setTag(new GroupViewHolder(convert_view));

        GroupViewHolder holder = (GroupViewHolder) convert_view.getTag();
        holder.populate((TrackGroup) getGroup(groupPosition));

        return convert_view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convert_view, ViewGroup parent) {

        Log.d(TAG, "getChildView(), gp:" + groupPosition + ", cp:" + childPosition + ", view:" + convert_view);

        // The same check as for group rows, the other way round: a recycled group row is never
        // filled as a child row.
        if (convert_view != null && convert_view.getTag() != null && !(convert_view.getTag() instanceof ChildViewHolder)) {
            Log.d(TAG, "wrong convert_view");
            convert_view = null;
        }

        convert_view = super.getChildView(groupPosition, childPosition, isLastChild, convert_view, parent);

        if (convert_view.getTag() == null)
            convert_view.setTag(new ChildViewHolder(convert_view));

        ChildViewHolder holder = (ChildViewHolder) convert_view.getTag();
        holder.populate((TrackBase) getChild(groupPosition, childPosition));

        return convert_view;
    }

    /**
     * Static, unlike ChildViewHolder, which is an inner class so it can call the adapter's
     * fireRefreshNeeded.
     */
    private static class GroupViewHolder
    {
        private TextView txt_group;

        public GroupViewHolder(View convert_view){
            txt_group = (TextView) convert_view.findViewById(R.id.txt_group);
        }

        public void populate(TrackGroup group)
        {
            // The favourites group gets a fixed label. Any other group holds its date as a
            // YYYYMMDD integer, which is turned into a Date and shown as a long date.
            if (group.is_favorite)
                txt_group.setText(R.string.track_favorites);
            else{
                Date date = TimeHelper.integerYYYYMMDDToDate(group.date);
                txt_group.setText(TimeHelper.dateToLongDateString(date));
            }
        }

    }

    public class ChildViewHolder implements CheckBox.OnCheckedChangeListener
    {
        /**
         * True only while populate runs. This lets onCheckedChanged tell setChecked calls made by
         * populateValues apart from user taps.
         */
        private boolean populating;
        /**
         * The track last shown in this row. The checkbox handler saves the favourite state against
         * this ID.
         */
        private UUID track_id;

        private ImageView iv_track;
        private TextView txt_name;
        private TextView txt_comments;
        private TextView txt_period;
        private TextView txt_length;
        private TextView txt_avgspeed;
        private ImageView iv_group;
        private TextView txt_group;
        private CheckBox cb_favorite;

        public ChildViewHolder(View convert_view){

            iv_track = (ImageView) convert_view.findViewById(R.id.iv_track);
            txt_name = (TextView) convert_view.findViewById(R.id.txt_name);
            txt_comments = (TextView) convert_view.findViewById(R.id.txt_comments);
            txt_period = (TextView) convert_view.findViewById(R.id.txt_period);
            txt_length = (TextView) convert_view.findViewById(R.id.txt_length);
            txt_avgspeed = (TextView) convert_view.findViewById(R.id.txt_avgspeed);
            iv_group = (ImageView) convert_view.findViewById(R.id.iv_group);
            txt_group = (TextView) convert_view.findViewById(R.id.txt_group);
            cb_favorite = (CheckBox) convert_view.findViewById(R.id.cb_favorite);
            // Registered once per holder, so the same listener stays on the checkbox as the view
            // is reused for other tracks. track_id decides which track a change applies to.
            cb_favorite.setOnCheckedChangeListener(this);
        }

        // the flag keeps setChecked() during populating from updating the favorite state
        public void populate(TrackBase track)
        {
            populating = true;
            // finally clears the flag even if populateValues throws. Otherwise every later tap on
            // this row would be ignored.
            try
            {
                populateValues(track);
            }
            finally
            {
                populating = false;
            }

        }

        private void populateValues(TrackBase track)
        {
            this.track_id = track.id;

            iv_track.setColorFilter(track.getColorFilter());

            if (!StringUtils.isEmpty(track.name))
            {
                txt_name.setText(track.name);
                txt_name.setVisibility(View.VISIBLE);
            } else
                txt_name.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(track.comments))
            {
                txt_comments.setText(track.comments);
                txt_comments.setVisibility(View.VISIBLE);
            } else
                txt_comments.setVisibility(View.GONE);

            String period;
            // The track currently being recorded shows its start and an in-progress note. A track
            // that starts and ends on one day shows its start date-time and only the end time. Any
            // other track shows both full date-times on two lines.
            if (this.track_id.equals(App.instance().getTracks().getCurrentTrackId()))
                period = String.format("%s\n%s", TimeHelper.dateToLongDateTimeString(track.from_date), App.instance().getString(R.string.track_in_progress));
            else if (TimeHelper.isSameDay(track.from_date, track.till_date))
                period = String.format("%s - %s", TimeHelper.dateToLongDateTimeString(track.from_date), TimeHelper.dateToTimeString(track.till_date));
            else
                period = String.format("%s\n%s", TimeHelper.dateToLongDateTimeString(track.from_date), TimeHelper.dateToLongDateTimeString(track.till_date));

            txt_period.setText(period);


            txt_length.setText(track.getLengthText());
            txt_avgspeed.setText(track.getAvgSpeedText());

            // Only the icon depends on whether the track has a group name; the text comes from
            // getGroupText in both branches.
            if (StringUtils.isEmpty(track.group_name))
            {
                iv_group.setImageResource (R.drawable.btn_group_public);
                txt_group.setText(track.getGroupText());
            }
            else
            {
                iv_group.setImageResource (R.drawable.btn_group);
                txt_group.setText(track.getGroupText());
            }

            // Set inside the populating window, so this change of checked state is not written
            // back as a user change.
            cb_favorite.setChecked(track.is_favorite);
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Log.d(TAG, "onCheckedChanged(), isChecked:" + isChecked);

            if (populating) {
                Log.d(TAG, "populating - skipped");
                return;
            }

            // The new state is saved for track_id, then a refresh is requested. Any Throwable is
            // caught and printed, so on failure no refresh fires and the checkbox keeps the state
            // the user gave it.
            try
            {
                TracksService tracks = App.instance().getTracks();
                tracks.updateTrackFavorite(track_id, isChecked);
                fireRefreshNeeded();
            }
            catch ( Throwable ex ){
                ex.printStackTrace();
            }
        }


    }

}
