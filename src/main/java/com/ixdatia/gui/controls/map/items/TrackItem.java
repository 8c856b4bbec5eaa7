/*
 * Draws one recorded track as a polyline plus optional begin and end markers, and reacts to taps
 * near the line. The TrackBase is fixed at construction. Attach builds the polyline from its
 * non-null points and adds a marker for each end point that exists; update only changes the line
 * width when the selection flips; detach removes whichever map objects exist. hitTest snaps the
 * tapped screen point onto the nearest track point when it lies within TAP_PIXELS_ACCURACY pixels,
 * and hasMarker lets a layer claim clicks on the two end markers.
 */
package com.ixdatia.gui.controls.map.items;

import android.graphics.Point;
import android.util.Log;

import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.utils.GeoUtils;
import com.ixdatia.common.utils.MathUtils;
import com.ixdatia.gui.controls.map.MarkerUtils;
import com.ixdatia.gui.controls.map.items.base.MapItem;
import com.ixdatia.gui.controls.map.layers.TracksLayer;
import com.ixdatia.hunting.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class TrackItem extends MapItem<TracksLayer> {

    public static final String TAG = "TrackItem";

    /**
     * Single dirty bit, raised when the selection changes; it only drives the line width.
     */
    public static final int FLAG_DIRTY = 65536;

    private TrackBase track;

    private boolean selected;

    private Polyline track_polyline;
    private Marker begin_point;
    private Marker end_point;

    public TrackBase getTrack() {
        return track;
    }

    public void setSelected(boolean selected) {
        // Invalidates only on a real change, so repeating the same value causes no map update.
        if (this.selected != selected) {
            this.selected = selected;
            invalidate(FLAG_DIRTY);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public TrackItem(TrackBase track) {
        this.track = track;
    }

    @Override
    public void attachSelfToMap(GoogleMap map, TracksLayer layer) {
        Log.d(TAG, "attachSelfToMap()");

        track_polyline = map.addPolyline(getTrackPolylineOptions());

        List<GeoPoint> points = track.getPoints();

        // getPointMarkerOptions returns null when the track has no begin or end point, and the
        // marker field then stays null.
        MarkerOptions begin_point_opts = getPointMarkerOptions(
                TrackBase.getBeginPoint(points),
                R.drawable.track_begin_marker);
        if (begin_point_opts != null) {
            begin_point = map.addMarker(begin_point_opts);
        }

        MarkerOptions end_point_opts = getPointMarkerOptions(
                TrackBase.getEndPoint(points),
                R.drawable.track_end_marker);
        if (end_point_opts != null) {
            end_point = map.addMarker(end_point_opts);
        }
    }

    @Override
    public void updateSelfOnMap(GoogleMap map, TracksLayer layer) {
        Log.d(TAG, "updateSelfOnMap()");

        // Width toggles between 10 when selected and DEFAULT_STROKE_WIDTH (5) otherwise. setValid
        // sits inside the check, so nothing is cleared when no flag is set.
        if (isInvalid(FLAG_DIRTY)) {

            if (track_polyline != null) {
                track_polyline.setWidth(selected ? 10.0f : DEFAULT_STROKE_WIDTH);
            }

            setValid();
        }
    }

    @Override
    public void detachSelfFromMap(GoogleMap map_view, TracksLayer layer) {
        Log.d(TAG, "detachSelfFromMap()");

        // Each map object is removed and nulled on its own, so a second detach, or a detach after
        // a partial attach, skips what is already gone.
        if (track_polyline != null) {
            track_polyline.remove();
            track_polyline = null;
        }

        if (begin_point != null) {
            begin_point.remove();
            begin_point = null;
        }

        if (end_point != null) {
            end_point.remove();
            end_point = null;
        }
    }

    @Override
    public void includeBounds(LatLngBounds.Builder builder) {
        // Reads the points back from the polyline, so a detached item adds nothing to the bounds.
        if (track_polyline != null) {
            for (LatLng ll : track_polyline.getPoints()) {
                builder.include(ll);
            }
        }
    }

    @Override
    public boolean hitTest(GoogleMap map, LatLng ll, Point pt) {
        // Finds the track point GeoUtils.getNearestPoint picks, then measures the gap in screen
        // pixels. Example: a tap at (100,100) with the nearest point projected to (112,109) gives
        // a distance of 15, below 20, so it is a hit and pt becomes (112,109).
        GeoPoint geo_point = GeoPoint.fromLatLng(ll);

        GeoPoint nearest_geo_point = GeoUtils.getNearestPoint(geo_point,
                track.getPoints());

        Projection proj = map.getProjection();
        Point nearest_scr_point = proj.toScreenLocation(
                nearest_geo_point.toLatLng());

        double pixels_dist = MathUtils.dist(pt, nearest_scr_point);
        Log.d(TAG, "Tap dist in pixels:" + pixels_dist);

        final boolean hit;

        // On a hit, pt is overwritten in place, so the caller gets the snapped screen position
        // through its own Point.
        if (pixels_dist < TAP_PIXELS_ACCURACY) {
            pt.x = nearest_scr_point.x;
            pt.y = nearest_scr_point.y;
            hit = true;
        } else {
            hit = false;
        }

        return hit;
    }

    @Override
    public boolean hasMarker(Marker marker) {
        // A null argument never matches, even when both end markers are null.
        return marker != null
                && (MarkerUtils.equals(marker, begin_point)
                        || MarkerUtils.equals(marker, end_point));
    }

    private PolylineOptions getTrackPolylineOptions() {
        Log.d(TAG, "getTrackPolylineOptions()");
        PolylineOptions options = new PolylineOptions()
                .width(DEFAULT_STROKE_WIDTH)
                .color(track.color);

        // Null entries are skipped, so the line joins the points on either side of a gap.
        for (GeoPoint p : track.getPoints()) {
            if (p != null) {
                LatLng ll = new LatLng(p.getLatitude(), p.getLongitude());
                Log.d(TAG, "adding point:" + ll);
                options.add(ll);
            }
        }

        return options;
    }

    /**
     * Returns null for a missing point so callers skip that marker; otherwise builds a centred,
     * non-draggable marker with the given drawable resource.
     */
    private MarkerOptions getPointMarkerOptions(GeoPoint point, int res_id) {
        MarkerOptions options;

        if (point == null) {
            options = null;
        } else {

            LatLng ll = new LatLng(point.getLatitude(), point.getLongitude());

            options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .position(ll)
                    .icon(BitmapDescriptorFactory.fromResource(res_id))
                    .visible(true);
        }

        return options;
    }

}
