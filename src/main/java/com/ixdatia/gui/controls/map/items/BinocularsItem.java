/*
 * Draws a position on a Google map in one of three modes: nothing, a shaded certainty circle, or a
 * binoculars icon with an optional distance ring and label. Setters record the new state and mark
 * dirty flags through invalidate, but they never touch the map. updateSelfOnMap later pushes only
 * the flagged changes onto the map elements and clears every flag with setValid. The map elements
 * are created on the first update that has a position. detachSelfFromMap removes them together,
 * and the next update adds them again.
 */
package com.ixdatia.gui.controls.map.items;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.utils.MathUtils;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.controls.map.drawables.BinocularsDrawable;
import com.ixdatia.gui.controls.map.drawables.TextDrawable;
import com.ixdatia.gui.controls.map.items.base.PositionItem;
import com.ixdatia.gui.controls.map.layers.BinocularsLayer;
import com.ixdatia.hunting.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class BinocularsItem extends PositionItem<BinocularsLayer>
{
    public static final String TAG = "BinocularsItem";
    
    /**
     * Item-specific dirty bits, tested with isInvalid in updateSelfOnMap.
     * FLAG_DIRTY_DISTANCE_MARKER_ICON also makes the update set the distance circle centre and the
     * label position again.
     */
    public static final int FLAG_DIRTY_CERTAINTY_RADIUS     = 0x00020000;
    public static final int FLAG_DIRTY_ICON                 = 0x00010000;
    public static final int FLAG_DIRTY_DISTANCE_MARKER_ICON = 0x00040000;

    /**
     * NONE hides every element. CERTAINTY shows only the certainty circle. NORMAL shows the
     * binoculars marker, plus the distance ring and label when distance_radius is non-zero.
     */
    private static final int VISIBILITY_NONE      = 0;
    private static final int VISIBILITY_CERTAINTY = VISIBILITY_NONE + 1;
    private static final int VISIBILITY_NORMAL    = VISIBILITY_CERTAINTY + 1;

    private Marker binoculars_marker;
    private Circle certainty_circle;
    private Circle distance_circle;
    private Marker distance_marker;

    private int visibility = VISIBILITY_NONE;

    private float certainty_radius;
    private float distance_radius;
    private float bearing;
    private float camera_bearing;  // used for distance marker position
    /**
     * The colours are ARGB ints. The certainty colours stay 0, which is fully transparent, until
     * setTracking assigns them.
     */
    private int distance_border_color = 0xC0FFFFFF;
    private int certainty_border_color;
    private int certainty_fill_color;
    
    /**
     * Reused output buffer for computeNewCoordinatesDeg, read back as results[0] for latitude and
     * results[1] for longitude, so no array is allocated per call.
     */
    private double[] results = new double[2]; // used when recalculation distance marker position

    // drawable helpers
    private static Bitmap binoculars;
    private BinocularsDrawable binoculars_drawable;
    private TextDrawable distance_drawable;

    public BinocularsItem()
    {
        super();
        
        this.binoculars_drawable = new BinocularsDrawable();
        this.distance_drawable = new TextDrawable();

        // The bitmap is static, so only the first instance decodes it and later instances reuse
        // the same Bitmap.
        if (binoculars == null) {
            binoculars = App.instance().decodeBitmap(R.drawable.binoculars_small);
        }
        
        this.binoculars_drawable.setBitmap(binoculars);
    }

    public void setPosition(GeoPoint position)
    {
        // A null or invalid position switches to NONE but keeps the last coordinates.
        // FLAG_DIRTY_POSITION is set on every path.
        if (position != null && position.isPositionValid()) {
            setPosition(position.getLatitude(), position.getLongitude());

            // Approximate fixes select the binoculars view and exact fixes the certainty circle.
            // Only a transition into NORMAL flags the icons. For example, a second approximate fix
            // in a row sets only FLAG_DIRTY_POSITION.
            if (position.isPositionApproximate()) {
                if (visibility != VISIBILITY_NORMAL) {
                    invalidate(FLAG_DIRTY_ICON | FLAG_DIRTY_DISTANCE_MARKER_ICON);
                }
                visibility = VISIBILITY_NORMAL;
            }
            else {
                visibility = VISIBILITY_CERTAINTY;

                // The circle radius is the fix accuracy and is flagged only when it changes. An
                // accuracy of 0 keeps the circle hidden.
                if (this.certainty_radius != position.getAccuracy()) {
                    this.certainty_radius = position.getAccuracy();
                    invalidate(FLAG_DIRTY_CERTAINTY_RADIUS);
                }
            }
        }
        else {
            visibility = VISIBILITY_NONE;
        }

        invalidate(FLAG_DIRTY_POSITION);
    }

    public void setUserColor(int user_color)
    {
        if (binoculars_drawable.getUserColor() != user_color) {
            binoculars_drawable.setUserColor(user_color);
            invalidate(FLAG_DIRTY_ICON);
        }
    }

    /**
     * This always flags the icon, even when the tracking state is unchanged. The circle colours
     * need no flag because updateSelfOnMap reapplies them on every visible pass.
     */
    public void setTracking(boolean tracking)
    {
        if (tracking) {
            this.certainty_border_color = 0xc0a0a0ff;
            this.certainty_fill_color   = 0x40a0a0ff;
        }
        else {
            this.certainty_border_color = 0xc0909090;
            this.certainty_fill_color   = 0x80909090;
        }
        
        this.binoculars_drawable.setTracking(tracking);
        invalidate(FLAG_DIRTY_ICON);
    }

    /**
     * The camera bearing decides where the distance label sits, so a change is flagged as a
     * position change. On the next update every element's position is set again.
     */
    public void setCameraBearing(float bearing)
    {
        if (this.camera_bearing != bearing) {
            this.camera_bearing = bearing;
            invalidate(FLAG_DIRTY_POSITION);
        }
    }

    public void setBearing(float bearing)
    {
        if (this.bearing != bearing) {
            this.bearing = bearing;
            this.binoculars_drawable.setBearing(bearing);
            invalidate(FLAG_DIRTY_ICON);
        }
    }

    public void setDistanceRadius(float distance_radius)
    {
        if (this.distance_radius != distance_radius) {
            this.distance_radius = distance_radius;

            // A radius of 0 hides the ring and label, so the label text is left unchanged. The
            // icon flag is still set.
            if (distance_radius != 0) {
                distance_drawable.setText(DistanceConverter.formatDist(distance_radius));
            }

            invalidate(FLAG_DIRTY_DISTANCE_MARKER_ICON);
        }
    }

    @Override
    public void attachSelfToMap(final GoogleMap map_view, final BinocularsLayer layer)
    {
        Log.d(TAG, "attachSelfToMap()");
        
        // lazy initialization
    }

    @Override
    public void updateSelfOnMap(final GoogleMap map_view, final BinocularsLayer layer)
    {
        Log.d(TAG, "updateSelfOnMap()");

        // Each group is handled only if its ensure method returns true. With no position both
        // groups are skipped, yet setValid below still clears the flags.
        if (ensureCertaintyCircle(map_view)) {
            if (visibility == VISIBILITY_CERTAINTY) {
                // Colours are set on every visible pass, so a setTracking change shows up without
                // a flag of its own.
                if (certainty_radius != 0) {
                    if (isInvalid(FLAG_DIRTY_POSITION)) {
                        certainty_circle.setCenter(getPosition());
                    }

                    if (isInvalid(FLAG_DIRTY_CERTAINTY_RADIUS)) {
                        certainty_circle.setRadius(this.certainty_radius);
                    }
                    certainty_circle.setFillColor(certainty_fill_color);
                    certainty_circle.setStrokeColor(certainty_border_color);
                    certainty_circle.setVisible(true);
                }
                else {
                    certainty_circle.setVisible(false);
                }
            }
            else {
                certainty_circle.setVisible(false);
            }
        }

        if (ensureBinocularsElements(map_view)) {
            if (visibility == VISIBILITY_NORMAL) {
                if (isInvalid(FLAG_DIRTY_POSITION)) {
                    binoculars_marker.setPosition(getPosition());
                }
    
                if (isInvalid(FLAG_DIRTY_ICON)) {
                    binoculars_marker.setIcon(BitmapDescriptorFactory.fromBitmap(binoculars_drawable.getBitmap()));
                }
                binoculars_marker.setVisible(true);

                // The radius is set on every pass. The centre and label position follow either the
                // position flag or the distance flag, but the label bitmap follows only the
                // distance flag. For example, after setCameraBearing only FLAG_DIRTY_POSITION is
                // set, so the label moves and keeps its bitmap.
                if (distance_radius != 0) {
                    if (isInvalid(FLAG_DIRTY_POSITION) || isInvalid(FLAG_DIRTY_DISTANCE_MARKER_ICON)) {
                        distance_circle.setCenter(getPosition());
                    }
                    distance_circle.setRadius(distance_radius);
                    distance_circle.setVisible(true);

                    if (isInvalid(FLAG_DIRTY_POSITION) || isInvalid(FLAG_DIRTY_DISTANCE_MARKER_ICON)) {
                        distance_marker.setPosition(getDistanceMarkerPosition());
                    }
    
                    if (isInvalid(FLAG_DIRTY_DISTANCE_MARKER_ICON)) {
                        distance_marker.setIcon(BitmapDescriptorFactory.fromBitmap(distance_drawable.getBitmap()));
                    }
                    distance_marker.setVisible(true);
                }
                else {
                    distance_circle.setVisible(false);
                    distance_marker.setVisible(false);
                }
            }
            else {
                binoculars_marker.setVisible(false);
                distance_circle.setVisible(false);
                distance_marker.setVisible(false);
            }
        }

        // Clears every dirty flag, including the ones for hidden elements; setPosition marks the
        // icons dirty again when the binoculars view returns.
        setValid();
    }

    @Override
    public void detachSelfFromMap(final GoogleMap map_view, final BinocularsLayer layer)
    {
        Log.d(TAG, "detachSelfFromMap()");
        
        if (certainty_circle != null) {
            certainty_circle.remove();
            certainty_circle = null;
        }

        if (binoculars_marker != null) {
            binoculars_marker.remove();
            binoculars_marker = null;
        }
        
        if (distance_circle != null) {
            distance_circle.remove();
            distance_circle = null;
        }

        if (distance_marker != null) {
            distance_marker.remove();
            distance_marker = null;
        }
    }
    
    /**
     * Returns true once the circle exists. The circle is created only when a position is known,
     * with options built from the current state.
     */
    private boolean ensureCertaintyCircle(final GoogleMap map_view)
    {
        if (certainty_circle == null) {
            if (getPosition() != null) {
                certainty_circle = map_view.addCircle(getCertaintyCircleOptions());
            }
            else {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * If any of the three binoculars elements is missing, all three are added together.
     * detachSelfFromMap nulls them together as well.
     */
    private boolean ensureBinocularsElements(final GoogleMap map_view)
    {
        if ((binoculars_marker == null) || (distance_circle == null) || (distance_marker == null)) {
            if (getPosition() != null) {
                binoculars_marker = map_view.addMarker(getBinocularsMarkerOptions());
                distance_circle   = map_view.addCircle(getDistanceCircleOptions());
                distance_marker   = map_view.addMarker(getDistanceMarkerOptions());
            }
            else {
                return false;
            }
        }
        
        return true;
    }
    
    private CircleOptions getCertaintyCircleOptions()
    {
        final CircleOptions options = new CircleOptions()
            .center(getPosition())
            .fillColor(certainty_fill_color)
            .strokeColor(certainty_border_color)
            .strokeWidth(2.0f)
            .radius(certainty_radius)
            .visible(visibility == VISIBILITY_CERTAINTY);

        return options;
    }

    private MarkerOptions getBinocularsMarkerOptions()
    {
        final MarkerOptions options = new MarkerOptions()
            .anchor(0.5f, 0.5f)
            .draggable(false)
            .position(getPosition())
            .icon(BitmapDescriptorFactory.fromBitmap(binoculars_drawable.getBitmap()))
            .visible(visibility == VISIBILITY_NORMAL);

        return options;
    }

    private CircleOptions getDistanceCircleOptions()
    {
        final CircleOptions options = new CircleOptions()
            .center(getPosition())
            .fillColor(0x00000000)
            .strokeColor(distance_border_color)
            .strokeWidth(4.0f)
            .radius(distance_radius)
            .visible(visibility == VISIBILITY_NORMAL);

        return options;
    }

    private MarkerOptions getDistanceMarkerOptions()
    {
        final MarkerOptions options = new MarkerOptions()
            .anchor(0.5f, 0.5f)
            .draggable(false)
            .position(getDistanceMarkerPosition())
            .icon(BitmapDescriptorFactory.fromBitmap(distance_drawable.getBitmap()))
            .visible(visibility == VISIBILITY_NORMAL);

        return options;
    }

    /**
     * Passes the item position, distance_radius and the bearing 180 plus camera_bearing,
     * normalised by norm_0_360, to computeNewCoordinatesDeg. For example, a camera bearing of 0
     * gives 180, and 270 gives 450 before normalisation.
     */
    private LatLng getDistanceMarkerPosition()
    {
        final LatLng marker_position = getPosition();
        
        GeoPoint.computeNewCoordinatesDeg(
            marker_position.latitude,
            marker_position.longitude,
            distance_radius,
            MathUtils.norm_0_360(180.0f + camera_bearing),
            results);

        return new LatLng(results[0], results[1]);
    }
}
