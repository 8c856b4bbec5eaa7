/*
 * Loads server overlays on one background thread started by the constructor. load and setToken
 * store their inputs under sync_root and wake the thread. The thread copies the token, flags,
 * bounding box and records layer date range under the lock, calls protocol.Overlays without it,
 * then replaces the three lists under the lock, keeps any failure in current_error and notifies
 * listeners. After each attempt it sleeps REQUEST_TIMEOUT before checking need_load, so requests
 * made while it is busy are served by one later pass.
 */
package com.ixdatia.common.data;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.model.AreaInfo;
import com.ixdatia.common.model.BoundingBox;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.RecordsLayerInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.protocol.OverlaysResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.services.LayersService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServerOverlaysUsingThread implements ServerOverlaysService {
    static public final String TAG = "ServerOverlaysService";
    /**
     * Pause in milliseconds between two passes of the loader, passed to Thread.sleep.
     */
    static public final long REQUEST_TIMEOUT = 5000;

    private ServerProtocol protocol;

    private Object sync_root = new Object();
    /**
     * Set by doNotify and cleared by waitNotify, so the wait loop only ends after a real
     * notification.
     */
    private boolean notified = false;
    private String token = null;
    private int load_flags;
    private BoundingBox bounding_box;

    private List<OnServerOverlaysListener> listeners = new ArrayList<ServerOverlaysService.OnServerOverlaysListener>();

    private LoaderThread thread;
    /**
     * True from wake-up until the thread waits again, including the sleep after a load; load calls
     * during that time only set need_load.
     */
    private boolean loading = false;
    /**
     * A load is still owed: set by load while the thread is busy, or by loadOverlays when the
     * token, box or listeners are missing.
     */
    private boolean need_load = false;
    private List<AreaInfo> current_areas = new ArrayList<AreaInfo>();
    private List<TagInfo> current_tags = new ArrayList<TagInfo>();
    private List<RecordInfo> current_records = new ArrayList<RecordInfo>();
    private Throwable current_error;

    public ServerOverlaysUsingThread(ServerProtocol protocol) {
        this.protocol = protocol;
        thread = new LoaderThread();
        thread.start();
    }

    public Object syncRoot() {
        return sync_root;
    }

    public void addServerOverlaysListener(OnServerOverlaysListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeServerOverlaysListener(OnServerOverlaysListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setToken(String token) {
        Log.d(TAG, "setToken(), token set:" + (token != null));
        synchronized (sync_root) {
            this.token = token;
            // Wakes the thread only when a load is owed and the token, box and at least one
            // listener are all present.
            if (shouldLoad()) // can load -> run loader now
                doNotify();
        }
    }

    /**
     * Flags always replace the previous ones, but a null box keeps the last box. If the thread is
     * busy, the request is kept as need_load and served after the current pass and its sleep.
     */
    public void load(int load_flags, BoundingBox bounding_box) {
        Log.d(TAG, "load(), flags:" + load_flags + ", bb:" + bounding_box);
        synchronized (sync_root) {
            this.load_flags = load_flags;
            if (bounding_box != null)
                this.bounding_box = bounding_box;
            if (loading) {
                Log.i(TAG, "Loading in progress -> set need_load flag.");
                need_load = true;
            } else
                doNotify();
        }
    }

    /**
     * Clearing the flags and box makes canLoad false until load supplies a new box.
     */
    public void resetOverlays() {
        load_flags = 0;
        bounding_box = null;
        synchronized (sync_root) {
            current_areas.clear();
            current_tags.clear();
            current_records.clear();
        }
    }

    public BoundingBox getBoundingBox() {
        return bounding_box;
    }

    /**
     * Lists are returned live and are cleared and refilled under sync_root, so readers that
     * iterate them should hold syncRoot().
     */
    public List<AreaInfo> getCurrentAreas() {
        return current_areas;
    }

    public List<TagInfo> getCurrentTags() {
        return current_tags;
    }

    public List<RecordInfo> getCurrentRecords() {
        return current_records;
    }

    @Override
    public Throwable getCurrentError() {
        return current_error;
    }

    // \return false if no sense for frequent reporting error to user
    public boolean needReportCurrentError() {
        // These four codes make the method return false; any other error, or no error at all,
        // returns true.
        if (current_error instanceof AppException) {
            AppException app_e = (AppException) current_error;
            if (app_e.getCode() == AppCode.E_USER_NOT_FOUND
                    || app_e.getCode() == AppCode.E_NO_SERVER_RESPONSE
                    || app_e.getCode() == AppCode.E_INVALID_SERVER_RESPONSE
                    || app_e.getCode() == AppCode.E_RESPONSE_TIMEOUT)
                return false;
        }
        return true;
    }

    private boolean shouldLoad() {
        return need_load && canLoad();
    }

    /**
     * Takes the listeners lock while callers hold sync_root, so the lock order is sync_root, then
     * listeners.
     */
    private boolean canLoad() {
        synchronized (listeners) {
            return (token != null) && (bounding_box != null) && listeners.size() > 0;
        }
    }

    /**
     * Must run holding sync_root; the loop guards against spurious wake-ups, and an interrupt ends
     * the wait without a notification.
     */
    private void waitNotify() {
        Log.i(TAG, "Waiting for notification...");
        notified = false;
        try {
            while (!notified)
                sync_root.wait();
            Log.i(TAG, "Thread is woken up.");
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Log.i(TAG, "Thread is interrupted.");
        }
    }

    private void doNotify() {
        Log.i(TAG, "Do notification.");
        notified = true;
        // Caller must hold sync_root; notify wakes one waiter, which is enough with a single
        // loader thread.
        sync_root.notify();
    }

    private void fireOverlaysLoaded() {
        List<OnServerOverlaysListener> listeners_copy;
        synchronized (listeners) {
            // Callbacks run on the loader thread over a copy, so a listener may add or remove
            // listeners without disturbing the iteration.
            listeners_copy = new ArrayList<OnServerOverlaysListener>(listeners);
        }
        for (OnServerOverlaysListener l : listeners_copy)
            l.onServerOverlaysLoaded();
    }

    class LoaderThread extends Thread {
        @Override
        public void run() {
            while (true) {
                synchronized (sync_root) {
                    // Waits only when nothing is owed; if need_load was set during the previous
                    // pass, the thread loads again right after its sleep.
                    if (!shouldLoad()) {
                        loading = false;
                        waitNotify();
                        loading = true;
                    }
                    Log.i(TAG, "Reset need_load flag.");
                    need_load = false;
                }

                try {
                    // On unmet conditions need_load is set again and the loop goes back to waiting
                    // without notifying listeners or sleeping.
                    if (!loadOverlays()) // load conditions are not met -> wait again
                        continue;
                    current_error = null;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    // A failure keeps the previous lists and is reported to listeners through
                    // current_error.
                    current_error = ex;
                }

                fireOverlaysLoaded(); // notify on overlays changed or error appeared.

                try {
                    Thread.sleep(REQUEST_TIMEOUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // return false if load conditions are not met
        private boolean loadOverlays() throws Throwable {
            String token_sync;
            int load_flags_sync;
            BoundingBox bounding_box_sync;
            Date from_date_sync;
            Date till_date_sync;

            synchronized (sync_root) {
                if (!canLoad()) {
                    Log.i(TAG, "Load conditions are not met -> set need_load flag.");
                    need_load = true;
                    return false;
                }
                // The records layer date range is read inside the same lock, so one request uses a
                // consistent snapshot of all its inputs.
                token_sync = token;
                load_flags_sync = load_flags;
                bounding_box_sync = bounding_box;

                LayersService layers = App.instance().getLayers();
                RecordsLayerInfo layer_info = layers.getRecordsLayerInfo();
                from_date_sync = layer_info.from_date;
                till_date_sync = layer_info.till_date;
            }

            Log.d(TAG, "loadOverlays(), bounding_box_sync=" + bounding_box_sync);

            OverlaysResponse response;
            // Box corners are sent as south-west latitude and longitude, then north-east latitude
            // and longitude.
            response = protocol.Overlays(token_sync, load_flags_sync, bounding_box_sync.getSouthWest().latitude, bounding_box_sync.getSouthWest().longitude, bounding_box_sync.getNorthEast().latitude, bounding_box_sync.getNorthEast().longitude, from_date_sync, till_date_sync);

            // An error code becomes a ServerException, which run stores in current_error.
            if (AppCode.isError(response.code))
                throw new ServerException(AppCode.get(response.code), response.message);

            synchronized (sync_root) {
                current_areas.clear();
                current_areas.addAll(response.areas);
                current_tags.clear();
                current_tags.addAll(response.tags);
                current_records.clear();
                current_records.addAll(response.records);
            }
            Log.i(TAG, "Overlays loaded. Areas:" + current_areas.size() + ", Records:" + current_records.size());

            return true;
        }
    }

}
