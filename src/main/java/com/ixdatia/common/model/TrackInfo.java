/*
 * Extends the track with its points packed into four byte-array columns. setPoints computes the
 * statistics through the base class first, then writes each point's latitude and longitude,
 * accuracy, altitude and time in list order. getPoints unpacks the arrays into new GeoPoints.
 * calculateStatisticsForSyncedTrack recomputes the figures from whatever arrays were loaded.
 */
package com.ixdatia.common.model;

import android.util.Log;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.utils.BytesArray;
import com.ixdatia.common.utils.TimeHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@DataEntity(DbName="Track")
public class TrackInfo extends TrackBase
{
	private static final long serialVersionUID = 1L;

    public final static String TAG = "TrackInfo";
	
	/**
	 * With Expose(serialize = false), Gson reads these arrays from JSON but does not write them,
	 * when it is set to honour Expose.
	 */
	@DataField(DbName="accuracyPoints")
    @SerializedName("AccuracyPoints")
    @Expose(serialize = false)
	public BytesArray accuracy_points;
	
	@DataField(DbName="altitudePoints")
    @SerializedName("AltitudePoints")
    @Expose(serialize = false)
    public BytesArray altitude_points;

    /**
     * Holds two doubles per point, latitude then longitude; its size fixes the point count on
     * read.
     */
    @DataField(DbName="locationPoints")
    @SerializedName("LocationPoints")
    @Expose(serialize = false)
    public BytesArray location_points;

    /**
     * Times are stored as .NET ticks converted from Java milliseconds and are converted back on
     * read.
     */
    @DataField(DbName="timePoints")
    @SerializedName("TimePoints")
    @Expose(serialize = false)
    public BytesArray time_points;


    public TrackInfo()
    {
    }

    /**
     * group must be non-null because setGroup reads its name.
     */
    public TrackInfo(UUID track_id, GroupInfo group, int color)
    {
        this.id = track_id;
        setGroup(group);
        setColor(color);
    }

    /**
     * A blank or whitespace-only group name is stored as an empty string.
     */
    public void setGroup(GroupInfo group)
    {
        if (StringUtils.isNotBlank(group.group_name))
            this.group_name = group.group_name;
        else
            this.group_name = "";
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setPoints(List<GeoPoint> points)
    {
        super.setPoints(points);

        trackPointsToArrays(points);
    }

    public List<GeoPoint> getPoints()
    {
        return trackPointsFromArrays();
    }

    /**
     * Rebuilds the points from the stored arrays and recomputes the figures only when at least one
     * point exists, so a track without arrays keeps its current values.
     */
    public void calculateStatisticsForSyncedTrack()
    {
        List<GeoPoint> points = getPoints();

        if (points != null && points.size() != 0)
            calculateStatistics(points);
    }

    private void trackPointsToArrays(List<GeoPoint> points)
	{
        // points must be non-null; each array is sized for exactly count entries and filled in
        // list order.
        int count = points.size();

        Log.d(TAG, "updateArrays(), count:" + count);

		location_points = new BytesArray(double.class, 2 * count);
		accuracy_points = new BytesArray(double.class, 1 * count);
        altitude_points = new BytesArray(double.class, 1 * count);
		time_points = new BytesArray(long.class, 1 * count);

		for (GeoPoint point : points)
        {
            location_points.putDouble(point.getLatitude());
			location_points.putDouble(point.getLongitude());

			accuracy_points.putDouble(point.getAccuracy());
			altitude_points.putDouble(point.getAltitude());

			time_points.putLong(TimeHelper.javaMillisToNetTicks(point.getTime()));

            Log.d(TAG, "updateArrays(), point:" + point);
        }
	}
	
	private List<GeoPoint> trackPointsFromArrays()
	{
        // Location data is required; without it null is returned.
        if (location_points == null)
            return null;

        // For example, a location array of 6 doubles gives 3 points.
        int count = location_points.getSize(double.class) / 2;

        Log.d(TAG, "createFromArrays(), count:" + count);

        List<GeoPoint> points = new ArrayList<GeoPoint>(count);

        // Each read moves a position forward in its array, so resetting first lets getPoints run
        // more than once. Accuracy, altitude and time are optional, and the matching point fields
        // stay unset when an array is missing.
        location_points.resetIndex();

        if (accuracy_points != null)
            accuracy_points.resetIndex();

        if (altitude_points != null)
            altitude_points.resetIndex();

        if (time_points != null)
            time_points.resetIndex();

        for (int i = 0; i < count; ++i)
		{
			GeoPoint point = new GeoPoint();

			point.setLatitude(location_points.getDouble());
			point.setLongitude(location_points.getDouble());

            if (accuracy_points != null)
			    point.setAccuracy((float)accuracy_points.getDouble());

            if (altitude_points != null)
                point.setAltitude(altitude_points.getDouble());

            if (time_points != null)
            {
                long netTicks = time_points.getLong();
                Log.d(TAG, "netTicks: " + netTicks);
                point.setTime(TimeHelper.netTicksToJavaMillis(netTicks));
            }

            points.add(point);

            Log.d(TAG, "createFromArrays(), point:" + point);
        }

		return points;
    }
	
	@Override
	public String toString()
	{
		// Appends the point count, derived from the location array as on read, or 0 when there is
		// none.
		return String.format("%s (points:%d)", super.toString(), 
                (location_points != null) ? location_points.getSize(double.class) / 2 : 0);
	}
}
