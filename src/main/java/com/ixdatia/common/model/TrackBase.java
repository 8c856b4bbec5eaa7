/*
 * Holds the stored and serialized fields of a recorded track and derives its summary figures from
 * a list of GeoPoints. Subclasses supply the points, and setPoints passes them to
 * calculateStatistics, which sets the dates, day key, duration, length and average speed.
 * getPoints returns null here and is overridden to return them. The text getters turn those
 * figures into display strings, and getInfoText joins the strings into a multi-line summary with
 * resource labels.
 */
package com.ixdatia.common.model;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UUIDUtils;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.common.utils.converters.SpeedConverter;
import com.ixdatia.hunting.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

@DataEntity(DbName="Track")
public class TrackBase extends EntityInfo
{
    private static final String TAG = "TrackBase";

    @DataField(DbName="id")
    @Expose
    @SerializedName("TrackID")
    public UUID id = UUIDUtils.generateSequential();

    @DataField(DbName="name")
    @Expose
    @SerializedName("Name")
    public String name = "";

    @DataField(DbName="comments")
    @Expose
    @SerializedName("Comments")
    public String comments = "";

    /**
     * Until calculateStatistics runs, from_date refers to the same Date object as till_date, and
     * date is that instant's day as a YYYYMMDD integer.
     */
    @DataField(DbName="tillDate")
    public Date till_date = new Date();

    @DataField(DbName="fromDate")
	public Date from_date = till_date;

    @DataField(DbName="date")
    public int date = TimeHelper.dateToIntegerYYYYMMDD(from_date);

    @DataField(DbName="duration")
    public double duration;

    @DataField(DbName="length")
    public double length;

    /**
     * Length divided by the unrounded time span between the first and last points in seconds; it
     * stays zero when that span is one second or less.
     */
    @DataField(DbName="avgSpeed")
    public double avg_speed;

    @DataField(DbName="groupName")
    @SerializedName("GroupName")
    @Expose(serialize = false)
    public String group_name = "";

    @DataField(DbName="color")
    @SerializedName("Color")
    @Expose(serialize = false)
    public int color;

    @DataField(DbName="isFavorite")
    public boolean is_favorite;

    public String nickname;

    @Override
    public UUID getID()
    {
        return id;
    }

    /**
     * True when this track's id equals the id the app reports as its current track.
     */
    public boolean isInProgress()
    {
        return this.id.equals(App.instance().getTracks().getCurrentTrackId());
    }

    public void setPoints(List<GeoPoint> points)
    {
        calculateStatistics(points);
    }

    public List<GeoPoint> getPoints()
    {
        return null;
    }

    /**
     * Every figure is reset to zero and both dates to the epoch first, so a null or empty list
     * leaves nothing from an earlier call.
     */
    protected void calculateStatistics(List<GeoPoint> points)
    {
        Log.d(TAG, "calculateStatistics()");
        from_date = new Date(0);
        till_date = new Date(0);
        duration = 0;
        date = 0;
        length = 0;
        avg_speed = 0;

        if (points == null || points.size() == 0)
            return;

        from_date = new Date(points.get(0).getTime());
        till_date = new Date(points.get(points.size()-1).getTime());

        // Rounding both ends to the nearest minute makes duration whole minutes. A first point 29
        // s past a minute and a last point 302 s later round 6 minutes apart, giving 360 s, while
        // avg_speed below uses the raw 302 s.
        Date from_minute = DateUtils.round(from_date, Calendar.MINUTE);
        Date till_minute = DateUtils.round(till_date, Calendar.MINUTE);

        duration = (till_minute.getTime() - from_minute.getTime()) / 1000;
        date = TimeHelper.dateToIntegerYYYYMMDD(from_date);

        // One-element buffer that computeDistanceAndBearingDeg fills; element 0 is the distance of
        // each leg, summed into length.
        final double[] tmp_results = new double[1];
        GeoPoint point1 = points.get(0);

        for (int i = 1; i < points.size(); i++)
        {
            GeoPoint point2 = points.get(i);

            GeoPoint.computeDistanceAndBearingDeg(point1.getLatitude(), point1.getLongitude(),
                    point2.getLatitude(), point2.getLongitude(), tmp_results);

            length += tmp_results[0];

            point1 = point2;
        }

        long diff = till_date.getTime() - from_date.getTime();
        long duration_secs = TimeUnit.MILLISECONDS.toSeconds(diff);

        // The guard avoids a division by zero and leaves avg_speed at 0 for spans of one second or
        // less.
        if (duration_secs > 1)
            avg_speed = length / duration_secs;
   }

    public ColorFilter getColorFilter()
    {
        // Drops the alpha byte and uses the RGB part as the add term with a white multiplier, so
        // each channel is the source channel plus the track colour, clamped at 255; for 0x80FF0000
        // the red channel becomes full.
        int col = color & 0x00FFFFFF;

        return new LightingColorFilter(0xFFFFFFFF, col);
    }

    public String getFromDateText()
    {
        return TimeHelper.dateToDateTimeString(this.from_date);
    }

    /**
     * While this is the current track, a localized in-progress string replaces the end time.
     */
    public String getTillDateText()
    {
        if (isInProgress())
        {
            return App.instance().getString(R.string.track_in_progress);
        }
        else
        {
            return TimeHelper.dateToDateTimeString(this.till_date);
        }
    }

    public String getDurationText()
    {
        // duration holds seconds, and the formatter takes milliseconds.
        return TimeHelper.durationToShortString((long) (duration * 1000));
    }

	public String getLengthText()
    {
        return DistanceConverter.formatDist((float) this.length);
    }

    public String getAvgSpeedText()
    {
        Number speed = SpeedConverter.instance.convertFromStdValue((float) this.avg_speed);
        return SpeedConverter.instance.formatConvertedValue(speed);
    }

    public String getGroupText()
    {
        return StringUtils.isNotEmpty(group_name) ? group_name : "";
    }

    /**
     * Each line reads 'Label: value'. Name, comments, nickname and group appear only when filled,
     * while the date, duration, length and speed lines always appear.
     */
    public String getInfoText()
    {
        final StringBuilder res = new StringBuilder();

        if (StringUtils.isNotBlank(name))
            appendValue(res, R.string.track_name, name);

        if (StringUtils.isNotBlank(comments))
            appendValue(res, R.string.track_comments, comments);

        if (StringUtils.isNotBlank(nickname))
            appendValue(res, 0, Utils.getNicknameSubtitle(nickname));

        appendValue(res, R.string.track_fromdate, getFromDateText());
        appendValue(res, R.string.track_tilldate, getTillDateText());
        appendValue(res, R.string.track_duration, getDurationText());
        appendValue(res, R.string.track_length, getLengthText());
        appendValue(res, R.string.track_avgspeed, getAvgSpeedText());

        if (StringUtils.isNotEmpty(group_name))
            appendValue(res, R.string.track_group, getGroupText());

        return res.toString();
    }

    /**
     * A newline is added only before the second and later entries, so the text never starts with a
     * blank line; a resource id of 0 omits the 'Label: ' prefix.
     */
    private void appendValue(StringBuilder sb, int name_res_id, String val)
    {
        if (sb.length() > 0)
            sb.append('\n');

        if (name_res_id != 0)
        {
            sb.append(App.instance().getString(name_res_id));
            sb.append(": ");
        }

        sb.append(val);
    }

    /**
     * Returns the first non-null point, or null for a null list or one holding only nulls.
     */
    public static GeoPoint getBeginPoint(List<GeoPoint> points)
    {
        if (points != null)
            for (GeoPoint point : points)
                if (point != null)
                    return point;

        return null;
    }

    /**
     * Scans from the end for the last non-null point and returns null in the same cases as
     * getBeginPoint.
     */
    public static GeoPoint getEndPoint(List<GeoPoint> points)
    {
        if (points != null)
            for (int i = points.size()-1; i >= 0; --i)
            {
                GeoPoint point = points.get(i);
                if (point != null)
                    return point;
            }

        return null;
    }
}
