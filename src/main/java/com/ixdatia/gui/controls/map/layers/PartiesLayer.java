/*
 * Mirrors the server poller's party list as map items and animates their moves. Under the poller
 * lock, updateData indexes the current parties by id, updates the items whose party still exists,
 * removes the rest and creates items for parties not yet shown. animateMovements restarts a
 * handler loop that steps every 50 ms over ANIMATE_DURATION (500 ms), moving each item between its
 * begin and end positions and refreshing the layer. A new call resets the start time and drops any
 * pending step.
 */
package com.ixdatia.gui.controls.map.layers;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.controls.map.items.PartyItem;
import com.ixdatia.gui.controls.map.layers.base.ItemsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class PartiesLayer extends ItemsLayer<PartyItem> {

    private static final String TAG = "PartiesLayer";

    private static final long ANIMATE_DURATION = 500;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * layer; the animation runs there.
     */
    private Handler animate_handler = new Handler();
    private long animate_start;
    private Interpolator interpolator = new LinearInterpolator();

    public PartiesLayer(GoogleMap map) {
        super(map);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "updateData()");

        final ServerPollerService poller = App.instance().getPoller();
        AccountService account = App.instance().getAccount();
        SettingsService settings = App.instance().getSettings();

        // Speeds are shown unless the account is effectively basic, and demo mode overrides that.
        boolean show_parties_speeds = !account.isEffectiveBasic() ||
                settings.isDemoMode();

        synchronized (poller.syncRoot()) {
            // Built afresh on each call; entries are removed as they are matched, so whatever is
            // left afterwards are new parties.
            HashMap<String, PartyInfo> party_hash = new HashMap<String, PartyInfo>();

            for (PartyInfo party : poller.currentParties()) {
                party_hash.put(party.id, party);
            }

            // A party is passed as actual only when both the party and the whole poller are
            // actual.
            final boolean poller_actual = poller.isActual();

            for (int i = 0; i < items.size(); i++) {

                PartyItem item = items.get(i);
                String party_id = item.getID();
                if (party_hash.containsKey(party_id)) {
                    PartyInfo party = party_hash.get(party_id);

                    item.setData(party.latitude, party.longitude
                            , party.isActual() && poller_actual
                            , party.isSpeedValid(), party.speed
                            , party.isBearingValid(), party.bearing
                            , party.nickname
                            , party.color
                            , party.user_status
                            , show_parties_speeds);

                    party_hash.remove(party_id);
                } else {
                    // Removal shifts the later items down, so the index steps back to visit the
                    // item that moved into slot i.
                    removeItem(item);
                    i--;
                }
            }

            // Only parties that had no existing item reach this loop.
            for (Map.Entry<String, PartyInfo> entry : party_hash.entrySet()) {
                PartyInfo party = entry.getValue();

                PartyItem item = new PartyItem(party.id);

                item.setData(party.latitude, party.longitude
                        , party.isActual() && poller_actual
                        , party.isSpeedValid(), party.speed
                        , party.isBearingValid(), party.bearing
                        , party.nickname
                        , party.color
                        , party.user_status
                        , show_parties_speeds);

                addItem(item);
            }
        }
    }

    public void setCameraBearing(float camera_bearing) {
        for (PartyItem item : items) {
            item.setCameraBearing(camera_bearing);
        }
    }

    public void animateMovements() {
        animate_start = SystemClock.uptimeMillis();
        // Drops any pending step so that repeated calls never run two loops at once.
        animate_handler.removeCallbacks(animate_runnable);
        animate_handler.post(animate_runnable);
    }

    private Runnable animate_runnable = new Runnable() {
        @Override
        public void run() {

            // Example: 250 ms elapsed gives p = 0.5, halfway between the begin and end positions.
            final long elapsed = SystemClock.uptimeMillis() - animate_start;
            final float p = interpolator.getInterpolation(
                    (float) elapsed / (float) ANIMATE_DURATION);

            for (PartyItem item : items) {
                final LatLng begin_pos = item.getBeginPosition();
                // Items without a begin position stay where they are.
                if (begin_pos != null) {
                    final LatLng end_pos = item.getEndPosition();

                    double lat = (begin_pos.latitude * (1.0f - p))
                            + (end_pos.latitude * p);
                    double lng = (begin_pos.longitude * (1.0f - p))
                            + (end_pos.longitude * p);

                    item.setPosition(lat, lng);
                }
            }
            // Redraws the layer after each step.
            PartiesLayer.super.refresh();

            // Reposts every 50 ms until p reaches 1, about ten steps for the 500 ms duration.
            if (p < 1) {
                animate_handler.postDelayed(this, 50);
            }
        }
    };
}
