/*
 * Shows a party as one marker whose icon a PartyDrawable draws from colour, overlay, status icon
 * and label. setData chooses what to draw, and setCameraBearing keeps the arrow rotated relative
 * to the camera. Both mark FLAG_DIRTY_ICON, so updateSelfOnMap replaces the marker icon. After the
 * first call, setData records the previous and new coordinates as begin and end positions instead
 * of moving the item. attachSelfToMap must run before updateSelfOnMap, because only it creates the
 * marker.
 */
package com.ixdatia.gui.controls.map.items;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.map.drawables.PartyDrawable;
import com.ixdatia.gui.controls.map.items.base.PositionItem;
import com.ixdatia.gui.controls.map.layers.PartiesLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class PartyItem extends PositionItem<PartiesLayer>
{
    private static final String TAG = "PartyItem";

    public static final int FLAG_DIRTY_ICON = 0x00010000;

    private String id;
    private Marker marker;

    private PartyDrawable party_drawable;

    /**
     * Set only from the second setData onwards: begin holds the position before that call and end
     * holds the new coordinates. Both are null after the first call.
     */
    private LatLng begin_position;
    private LatLng end_position;

    private boolean show_bearing;
    private float party_bearing;
    private float camera_bearing;

    public String getID()
    {
        return id;
    }

    public LatLng getBeginPosition()
    {
        return begin_position;
    }
    
    public LatLng getEndPosition()
    {
        return end_position;
    }
    
    public PartyItem(final String id)
    {
        super();

        this.id = id;

        this.party_drawable = new PartyDrawable();

        PartyBitmaps.init();
    }

    public void setData(final double latitude, final double longitude, final boolean is_actual, final boolean is_speed_valid, final double speed, final boolean is_bearing_valid, final float bearing, final String nickname, final int color, final int user_status, final boolean show_party_speed)
    {
        // For example, a first call at (10, 20) sets the position and leaves begin and end null. A
        // second call at (11, 21) sets begin to (10, 20) and end to (11, 21) without changing the
        // position.
        final LatLng prev_position = getPosition();
        if (prev_position != null) {
            begin_position = prev_position;
            end_position = new LatLng(latitude, longitude);
        }
        else {
            begin_position = null;
            end_position = null;
            setPosition(latitude, longitude);
        }
        
        if (is_actual) {
            Bitmap overlay_bmp;
            final int border_color = Utils.isColorDark(color) ? Color.WHITE : Color.BLACK;

            final String party_text;
            // The arrow needs both valid flags and a positive speed. A stationary party with a
            // valid bearing gets the empty overlay and the bare nickname. A dark fill gets the
            // white arrow and border, a light fill the black ones.
            if (is_speed_valid && is_bearing_valid && (speed > 0)) {
                overlay_bmp = Utils.isColorDark(color) ? PartyBitmaps.arrow_white : PartyBitmaps.arrow_black;
                show_bearing = true;
                party_bearing = bearing;
                camera_bearing = Float.MIN_VALUE; // forces the next setCameraBearing() to update the drawable bearing
                
                if (show_party_speed) {
                    party_text = nickname + "(" + Utils.formatSpeed(speed) + ")";
                }
                else {
                    party_text = nickname;
                }
            }
            else {
                show_bearing = false;
                overlay_bmp = PartyBitmaps.empty;
                party_text = nickname;
            }

            party_drawable.setData(color, border_color, overlay_bmp, PartyBitmaps.getForUserStatus(user_status), party_text);
        }
        else {
            // Data that is not actual uses the fixed not-actual colour and the unknown overlay,
            // and it never shows a bearing or speed.
            show_bearing = false;
            party_drawable.setData(AppColors.POINotActualColor, Color.WHITE, PartyBitmaps.unknown, PartyBitmaps.getForUserStatus(user_status), nickname);
        }

        invalidate(FLAG_DIRTY_ICON);
    }

    public void setCameraBearing(final float bearing)
    {
        // logic: calculate party bitmaps bearing accordingly to the latest data from the party and current camera bearing
        if (show_bearing) {
            // The drawable angle is the party bearing minus the camera bearing, so a party at 90
            // with the camera at 30 gives 60. setData never rotates the drawable itself, so a new
            // bearing shows only after this call.
            if (camera_bearing != bearing) {
                this.camera_bearing = bearing;
                party_drawable.setBearing(this.party_bearing - bearing);
                invalidate(FLAG_DIRTY_ICON);
            }
        }
        else {
            // Without an arrow the angle is reset to 0 once, and later calls leave the flags
            // alone.
            if (party_drawable.getBearing() != 0.0f) {
                party_drawable.setBearing(0.0f);
                invalidate(FLAG_DIRTY_ICON);
            }
        }
    }

    @Override
    public void attachSelfToMap(final GoogleMap map_view, final PartiesLayer layer)
    {
        Log.d(TAG, "attachSelfToMap()");
        marker = map_view.addMarker(getMarkerOptions());
    }

    @Override
    public void updateSelfOnMap(final GoogleMap map_view, final PartiesLayer layer)
    {
        Log.d(TAG, "updateSelfOnMap()");
        if (isInvalid(FLAG_DIRTY_ICON)) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(party_drawable.getBitmap()));
        }

        if (isInvalid(FLAG_DIRTY_POSITION)) {
            marker.setPosition(getPosition());
        }

        setValid();
    }

    @Override
    public void detachSelfFromMap(final GoogleMap map_view, final PartiesLayer layer)
    {
        Log.d(TAG, "detachSelfFromMap()");
        if (marker != null) {
            Log.d(TAG, "Detaching marker with id:" + marker.getId());
            marker.remove();
            marker = null;
        }
    }

    private MarkerOptions getMarkerOptions()
    {
        final MarkerOptions options = new MarkerOptions()
            .anchor(0.5f, 0.5f)
            .draggable(false)
            .position(getPosition())
            .icon(BitmapDescriptorFactory.fromBitmap(party_drawable.getBitmap()));

        return options;
    }
}
