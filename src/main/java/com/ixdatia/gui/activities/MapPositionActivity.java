/*
 * Lets the user move a POI's position on a map and hands the resulting POI back to the screen that
 * launched it. onCreate installs the layout with a help overlay and looks up the
 * MapPositionFragment. onResume seeds the fragment with the POI from the launch intent's extras. A
 * long press turns the touch point into a GeoPoint and offers a one-item quick action that calls
 * changePosition on the fragment. The back key packs the fragment's current POI into a result
 * intent.
 */
package com.ixdatia.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseMapActivity;
import com.ixdatia.gui.controls.popup.QuickActionItem;
import com.ixdatia.gui.controls.popup.QuickActions;
import com.ixdatia.gui.fragments.MapPositionFragment;
import com.ixdatia.hunting.R;

public class MapPositionActivity extends BaseMapActivity
    implements MapPositionFragment.MapPositionFragmentListener, GestureDetector.OnGestureListener {

    /**
     * Preference-style key that setContentWithHelpOverlay receives together with the overlay
     * drawable.
     */
    private static final String HELP_OVERLAY = "help_overlay_fingerstilt";
    public static final String TAG = "MapPositionActivity";
    
    private MapPositionFragment map_fragment;

    @Override
    public AppActivityTypes getActivityType() {
        return AppActivityTypes.MAP_POSITION;
    }

    @Override
    public String getActivityTitle() {
        return App.instance().getString(R.string.map_position);
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Log.d(TAG, "super.onCreate() end");
        // Layout setup is skipped when the base class has already started finishing the activity
        // during its own onCreate.
        if (!isFinishing()) {
            setContentWithHelpOverlay(R.layout.activity_mapposition, 
                R.drawable.help_overlay_fingerstilt, HELP_OVERLAY);
            // While the help overlay is visible, the "change_position" tooltip is suppressed so
            // the two hints are not shown together.
            if (isHelpOverlayShowing()) {
                App.instance().getTooltip().suppressTooltip("change_position", true);
            }
            map_fragment = (MapPositionFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // The POI is read from the launching intent only while the fragment holds none, so a
        // changed position is kept when the screen comes back to the front.
        if (map_fragment.getPoi() == null) {
            Bundle extras = getIntent().getExtras();
            map_fragment.setPoi(Utils.getPOIFromBundle(extras));
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // The result is always RESULT_OK, carrying whatever POI the fragment holds, whether or not
        // it was moved; super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle extras = new Bundle();
            Utils.putPOIInBundle(extras, map_fragment.getPoi());
            Intent intent = new Intent();
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        }   
        return super.onKeyDown(keyCode, event);
    }    

    @Override
    public void onMapRotationTiltReset() {
    }

    @Override
    public void onMapTiltChanged() {
        // Any tilt change made by the user dismisses the help overlay.
        hideHelpOverlay();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The gesture callbacks other than onLongPress return false or do nothing, so those events
        // are not consumed here.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.i(TAG, "onLongPress(), e:" + e);
        POI poi = map_fragment.getPoi();
        // Without a POI there is nothing to move, so no quick action is offered.
        if (poi == null) {
            Log.d(TAG, "no poi in map_fragment");
        } else {
            App.instance().getTooltip().suppressTooltip("change_position", true);
            int x = (int)e.getX();
            int y = (int)e.getY();
            // Screen pixels are converted to a map coordinate; a null result means the point did
            // not map to a position, and no popup is shown.
            final GeoPoint position = map_fragment.getPointFromScreen(x, y);
            if (position != null) {
                QuickActionItem change_pos_item = new QuickActionItem();
                change_pos_item.setIcon(R.drawable.icon_position);
                change_pos_item.setText(R.string.position_change);
                QuickActions quick_actions = new QuickActions(AppGui.instance().currentActivity());
                quick_actions.addItem(change_pos_item);
                quick_actions.setOnActionItemClickListener(new QuickActions.OnQuickActionItemClickListener() {
                    @Override
                    public void onQuickActionItemClick(QuickActionItem item, int pos) {
                        // Uses the position captured at the long press; item and pos are ignored
                        // because the popup holds a single item.
                        map_fragment.changePosition(position);
                    }
                });
                // The popup is anchored to the fragment's view at the touch coordinates.
                AppGui.instance().showQuickActions(quick_actions, map_fragment.getView(), x, y);
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }
}
