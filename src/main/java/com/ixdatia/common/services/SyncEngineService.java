/*
 * Contract of the background sync engine. Callers queue entity classes with sync and receive
 * started, progress, finished and error codes plus questions through a single listener. After an
 * interaction event they must call finishInteraction before work on that class resumes.
 */
package com.ixdatia.common.services;

import android.util.Log;

import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.ModifiedEntityInfo;
import com.ixdatia.common.utils.InteractionEvent;

import java.util.EventObject;

public interface SyncEngineService {
    int SYNC_STARTED = 1;
    int SYNC_PROGRESS = 2;
    int SYNC_FINISHED = 3;
    int SYNC_ERROR = 4;

    static final String TAG = "SyncEngineService";
    public void setOnSyncEngineListener(OnSyncEngineListener listener);
    public <T extends Entity> void sync(Class<T> cls);
    public void finishInteraction(InteractionEvent event);

    public interface OnSyncEngineListener {
        public void onSyncEngine(SyncEngineService service, EventObject event);

        /**
         * Carries one of the four SYNC_* codes; error is the Throwable for SYNC_ERROR and null
         * otherwise.
         */
        public static class SyncEvent extends EventObject {
            public final int code;
            public final Throwable error;
            public SyncEvent(Object source, int code, Throwable error) {
                super(source);
                this.code = code;
                this.error = error;
            }
        }

        /**
         * Asked synchronously before a class is synced. true means sync it, false means skip it,
         * and leaving the value null makes the engine count pending changes and ask through
         * NeedSyncClassInteractionEvent instead.
         */
        public static class NeedSyncClassEvent extends EventObject {
            public Class<?> cls;
            private Boolean need_sync;
            public void setNeedSync(Boolean need_sync) {
                Log.d(TAG, "NeedSyncClassEvent: need_sync:"+ need_sync);
                this.need_sync = need_sync;
            }
            public Boolean getNeedSync() {
                return need_sync;
            }
            public NeedSyncClassEvent(Object source, Class<?> cls) {
                super(source);
                this.cls = cls;
            }
        }

        /**
         * Carries the combined client and server pending counts for one class. The listener
         * records its choice with setNeedSync and hands the event back through finishInteraction.
         */
        public static class NeedSyncClassInteractionEvent extends InteractionEvent {
            public final ModifiedEntityInfo info;
            private boolean need_sync;
            public void setNeedSync(boolean need_sync) {
                Log.d(TAG, "NeedSyncClassInteractionEvent: need_sync:"+ need_sync);
                this.need_sync = need_sync;
            }
            public boolean getNeedSync() {
                return need_sync;
            }
            public NeedSyncClassInteractionEvent(Object source, ModifiedEntityInfo info) {
                super(source);
                this.info = info;
            }
        }
    }
}
