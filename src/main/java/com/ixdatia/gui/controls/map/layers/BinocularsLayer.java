/*
 * Keeps one binoculars item at the device position and sizes its distance circle to a round
 * distance that fits the visible map. refresh pulls the position, tracking state and user colour
 * from the app services before the base refresh. setData applies the camera and heading bearing,
 * then recomputes the circle radius only when the zoom, the tilt or the screen band of the item
 * changes. updateDistanceRadius measures the ground distance across the map view at the item's
 * screen row and picks the first preset distance whose pixel size falls inside the allowed window.
 */
package com.ixdatia.gui.controls.map.layers;

import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.SmoothHeadingService;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.controls.map.items.BinocularsItem;
import com.ixdatia.gui.controls.map.layers.base.ItemsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class BinocularsLayer extends ItemsLayer<BinocularsItem> {

    private static final String TAG = "BinocularsLayer";

    /**
     * Circle diameter limits as fractions of the map view width; they are halved later to give
     * radius limits in pixels.
     */
    private static final float DISTANCE_CIRCLE_MIN_WIDTH_IN_VIEW = 0.3f;
    private static final float DISTANCE_CIRCLE_MAX_WIDTH_IN_VIEW = 0.8f;

    /**
     * The view height is split into this many horizontal bands; moving into another band forces a
     * radius recompute, since on a tilted map the ground scale differs by row.
     */
    private static final int DISTANCE_CIRCLE_HEIGHT_SLOTS_IN_VIEW = 4;

    private View map_view;

    private BinocularsItem binoculars;

    /**
     * Reused buffers, so setData and updateDistanceRadius do not allocate on each call.
     */
    private Point p1_tmp = new Point();
    private Point p2_tmp = new Point();
    private double[] tmp_results = new double[1];

    /**
     * The last values the radius was computed for; a change in any of them triggers
     * updateDistanceRadius.
     */
    private float zoom_level;
    private float tilt_level;
    private int height_slot;

    public BinocularsLayer(GoogleMap map, View map_view) {
        super(map);

        this.map_view = map_view;

        binoculars = new BinocularsItem();
        addItem(binoculars);
    }

    public void setData(float camera_bearing, boolean rotate_by_heading,
            float zoom_level, float tilt_level) {
        Log.d(TAG, "setData()");

        binoculars.setCameraBearing(camera_bearing);

        if (rotate_by_heading) {
            final SmoothHeadingService smooth_heading = App.instance()
                    .getSmoothHeading();
            // Subtracts the camera bearing, so the item's bearing is measured relative to the
            // rotated map.
            float bearing = smooth_heading.getHeading() - camera_bearing;
            binoculars.setBearing(bearing);
        } else {
            binoculars.setBearing(0);
        }

        int height_slot = 0;
        Point pt = null;
        if (map != null) {
            Projection proj = map.getProjection();
            LatLng position = binoculars.getPosition();
            if (position != null) {
                pt = proj.toScreenLocation(position);

                // Band index from the item's screen row: y = 900 in a 1600-pixel view gives 0.5625
                // * 4 = 2.25, truncated to 2. Positions off the view can give values outside 0..3.
                height_slot = (int) (
                        ((float) pt.y / (float) map_view.getHeight())
                                * DISTANCE_CIRCLE_HEIGHT_SLOTS_IN_VIEW);

            }
        }

        // With no projected point (no map or no position yet), the radius keeps its previous
        // value.
        if (pt != null) {
            if (this.zoom_level != zoom_level
                    || this.tilt_level != tilt_level
                    || this.height_slot != height_slot) {

                this.zoom_level = zoom_level;
                this.tilt_level = tilt_level;
                this.height_slot = height_slot;

                updateDistanceRadius(pt);
            }
        }
    }

    @Override
    public void refresh() {
        Log.d(TAG, "update()");
        // The device position is set before super.refresh so the base refresh sees it.
        GeoPoint position = App.instance().getOrientation().getPosition();
        binoculars.setPosition(position);

        TrackControlService track_control = App.instance().getTrackControl();
        binoculars.setTracking(track_control.isTracking());

        SettingsService settings = App.instance().getSettings();
        int user_color = settings.userSettings().getColorInt();
        binoculars.setUserColor(user_color);

        super.refresh();
    }

    private void updateDistanceRadius(Point pt) {
        Log.d(TAG, "updateDistanceRadius(), pt:" + pt);

        // A horizontal line across the whole view at the item's row; its two ends are converted to
        // coordinates below.
        p1_tmp.x = map_view.getLeft();
        p2_tmp.x = map_view.getRight();
        p1_tmp.y = p2_tmp.y = pt.y;

        int span_pixels = p2_tmp.x - p1_tmp.x;

        // Example: a 1080-pixel span gives a radius window of 162 to 432 pixels.
        float max_span_pixels = span_pixels * DISTANCE_CIRCLE_MAX_WIDTH_IN_VIEW
                / 2;
        float min_span_pixels = span_pixels * DISTANCE_CIRCLE_MIN_WIDTH_IN_VIEW
                / 2;

        final ScreenMetricsService screen_metrics = App.instance()
                .getScreenMetrics();

        // Example: 1920 by 1080 gives a ratio of about 1.78, so both limits are divided by about
        // 2.67.
        if (screen_metrics.widthPixels > screen_metrics.heightPixels) {
            // in landscape, shrink min and max span by the screen aspect ratio
            float aspect_ratio = (float) screen_metrics.widthPixels
                    / (float) screen_metrics.heightPixels;
            max_span_pixels = (float) (max_span_pixels / (aspect_ratio * 1.5));
            min_span_pixels = (float) (min_span_pixels / (aspect_ratio * 1.5));
        }

        Log.d(TAG, "max_span_pixels:" + max_span_pixels
                + ", min_span_pixels:" + min_span_pixels);

        Projection proj = map.getProjection();

        LatLng ll1 = proj.fromScreenLocation(p1_tmp);
        LatLng ll2 = proj.fromScreenLocation(p2_tmp);
        // fromScreenLocation can yield null; the radius then falls back to zero.
        if (ll1 != null && ll2 != null) {
            GeoPoint.computeDistanceAndBearingDeg(
                    ll1.latitude, ll1.longitude,
                    ll2.latitude, ll2.longitude,
                    tmp_results);
            // The ground distance covered by span_pixels.
            float span_distance = (float) tmp_results[0];

            final float[] even_dists;

            if (App.instance().getSettings().isImperial()) {
                even_dists = Utils.IMPERIAL_EVEN_DISTS;
            } else {
                even_dists = Utils.METRIC_EVEN_DISTS;
            }

            float distance_radius = 0.0f;
            // Takes the first preset whose on-screen size lies strictly inside the window; if none
            // does, the radius stays 0. Example: 1080 pixels covering a distance of 2000 makes
            // preset 500 take 270 pixels, inside 162..432.
            for (int i = 0; i < even_dists.length; i++) {

                float pixels = span_pixels * even_dists[i] / span_distance;

                Log.d(TAG, "even_dist:" + even_dists[i] + ", pixels:" + pixels);

                if (pixels < max_span_pixels && pixels > min_span_pixels) {
                    distance_radius = even_dists[i];
                    break;
                }
            }

            Log.d(TAG, "distance_radius:" + distance_radius);

            binoculars.setDistanceRadius(distance_radius);
        } else {
            binoculars.setDistanceRadius(0);
        }
    }
}
