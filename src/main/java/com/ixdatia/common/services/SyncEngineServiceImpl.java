/*
 * Runs queued per-class sync jobs on at most one AsyncTask at a time. For each job it first
 * decides whether to sync, either from a direct listener answer or through an interaction. It then
 * pulls server changes before pushing local ones and reports start, progress, finish and error
 * events to the single listener. An interaction event sets in_interaction and throws InInteraction
 * to end the running task. finishInteraction then either puts the job back at the head, marked so
 * the question is not asked again, or drops it, and restarts the engine. The queue is synchronized
 * because jobs are added and restored on the caller's thread and polled on the worker thread.
 */
package com.ixdatia.common.services;

import android.os.AsyncTask;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ProgressListener;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.ModifiedEntityInfo;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.settings.ThumbnailService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.InteractionEvent;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

public class SyncEngineServiceImpl implements SyncEngineService {

    /**
     * Written by the background loop and read by finishInteraction on the caller's thread; it is
     * null once a skipped job has been dropped.
     */
    private Job current_job;
    private SyncEngineTask<?> sync_engine_task;
    private OnSyncEngineListener listener;
    /**
     * True from the moment an interaction event is fired until finishInteraction runs; while it is
     * true, startIfNeeded launches nothing and onPostExecute holds back SYNC_FINISHED.
     */
    private boolean in_interaction;
    private JobQueue queue = new JobQueue();

    public void setOnSyncEngineListener(OnSyncEngineListener listener) {
        if (listener != null) {
            // Only one listener at a time. Setting a second non-null listener while one is set
            // trips the assertion, and passing null clears the listener.
            AppAssert.isNull(this.listener, "Listener is already set");
        }
        this.listener = listener;
    }

    // sync entities with given class
    public <T extends Entity> void sync(Class<T> cls) {
        queue.add(new Job(cls));
        // If a task is already running, this job is simply picked up by that task's poll loop.
        startIfNeeded();
    }

    /**
     * Control-flow exception that unwinds from fireOnSyncEngine through calculateCurrent to
     * doInBackground, ending the task without recording an error.
     */
    class InInteraction extends RuntimeException {
    }

    @Override
    public void finishInteraction(InteractionEvent event) {
        Log.d(TAG, "finishInteraction()");
        in_interaction = false;

        if (event instanceof OnSyncEngineListener.NeedSyncClassInteractionEvent) {
            OnSyncEngineListener.NeedSyncClassInteractionEvent int_event = (OnSyncEngineListener.NeedSyncClassInteractionEvent) event;
            if (int_event.getNeedSync()) {
                Log.d(TAG, "int_event.getNeedSync(): true");

                // restore job in queue
                current_job.interaction_completed = true;
                restoreJobInQueue(current_job);

            } else {
                Log.d(TAG, "int_event.getNeedSync(): false -> remove job");
                removeCurrentJob();
            }

            // SYNC_FINISHED is fired here only when no new task started and none is running. In
            // the usual case the task has already ended through InInteraction, and its
            // onPostExecute skipped SYNC_FINISHED because in_interaction was still true.
            if (!startIfNeeded() && sync_engine_task == null) {
                fireOnSyncEngine(SYNC_FINISHED);
            }
        } else {
            AppAssert.fire();
        }
    }

    /**
     * Returns true only when it launches a new task. It never creates a second task while one
     * exists, and it does nothing during an interaction.
     */
    private <T extends Entity> boolean startIfNeeded() {
        Log.d(TAG, "startIfNeeded()");

        boolean started = false;

        if (!in_interaction) {
            Log.d(TAG, "queue.hasJobs(): " + queue.hasJobs()
                    + ", current_job:" + current_job
                    + ", sync_engine_task:" + sync_engine_task);

            if (queue.hasJobs() && sync_engine_task == null) {
                sync_engine_task = new SyncEngineTask<T>();
                sync_engine_task.execute();

                started = true;
            }
        }
        return started;
    }

    private void restoreJobInQueue(Job job) {
        // The contains check keeps a job from being queued twice.
        if (job != null && !queue.contains(job)) {
            queue.insertFirst(job);
        }
    }

    private void removeCurrentJob() {
        if (current_job != null) {
            queue.remove(current_job);
            current_job = null;
        }
    }

    private void fireOnSyncEngine(int code) {
        fireOnSyncEngine(code, null);
    }

    private void fireOnSyncEngine(int code, Throwable error) {
        fireOnSyncEngine(new OnSyncEngineListener.SyncEvent(this, code, error));
    }

    /**
     * in_interaction is set before the listener runs so that a listener calling finishInteraction
     * inline can clear it. A listener that does not mark the event handled causes a
     * RuntimeException, which doInBackground records as the task error and reports as SYNC_ERROR.
     * If the interaction is still open afterwards, InInteraction stops the task.
     */
    private void fireOnSyncEngine(EventObject event) {
        if (event instanceof InteractionEvent) {
            in_interaction = true;
        }

        if (listener != null) {
            listener.onSyncEngine(this, event);
        }

        if (event instanceof InteractionEvent) {
            InteractionEvent int_event = (InteractionEvent) event;
            if (!int_event.isHandled()) {
                throw new RuntimeException("InteractionEvent is not handled");
            }
            Log.d(TAG, "Interaction " + event.getClass().getSimpleName() + " is handled");

            // while the interaction is still open, abort the running task;
            // it is caught in doInBackground and stops all further work
            if (in_interaction) {
                throw new InInteraction();
            }
        }
    }

    // Represents an asynchronous service to run sync tasks in the background
    private class SyncEngineTask<T extends Entity> extends AsyncTask<Void, Integer, Void> implements ProgressListener {
        /**
         * Set in doInBackground on the worker thread for any failure except InInteraction, and
         * read by onPostExecute on the UI thread.
         */
        private Throwable error;

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "SyncEngineTask.onPreExecute()");
            // onPreExecute runs on the UI thread, so the listener sees SYNC_STARTED before any
            // background work.
            fireOnSyncEngine(SYNC_STARTED);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "SyncEngineTask.doInBackground()");

            try {
                // poll removes the job from the queue. A job stays current until the loop takes
                // the next one or the task stops.
                while ((current_job = queue.poll()) != null) {

                    // analyze system state to get need sync or not
                    calculateCurrent();

                    // pull and push entities with job.cls type
                    if (current_job != null) {
                        // current_job is null here when calculateCurrent dropped the job, so
                        // nothing is exchanged for that class.
                        pullAndPushChanges(current_job.cls, this);
                    }
                }
            } catch (InInteraction e) {
                // stop all further work
            } catch (Throwable ex) {
                ex.printStackTrace();
                error = ex;
            }
            return null;
        }

        @Override
        public void setMaxProgress(int value) {
            Log.d(TAG, "SyncEngineTask.setMaxProgress()");
        }

        @Override
        public void setCurrentProgress(int value) {
            Log.d(TAG, "SyncEngineTask.setCurrentProgress()");
            publishProgress(value);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d(TAG, "SyncEngineTask.onProgressUpdate()");

            // The progress value is not passed on; each published update only produces one
            // SYNC_PROGRESS event.
            fireOnSyncEngine(SYNC_PROGRESS);
        }

        @Override
        protected void onPostExecute(final Void ignored) {
            Log.d(TAG, "SyncEngineTask.onPostExecute()");
            // The field is cleared first so that startIfNeeded below can launch a task for jobs
            // queued while this one ran.
            sync_engine_task = null;

            if (error != null) {
                // After an error every remaining job is dropped, and the listener gets SYNC_ERROR
                // instead of SYNC_FINISHED.
                queue.clear();
                fireOnSyncEngine(SYNC_ERROR, error);

            } else if (!startIfNeeded()) {
                // While an interaction is pending, finishInteraction is responsible for firing
                // SYNC_FINISHED.
                if (!in_interaction) {
                    fireOnSyncEngine(SYNC_FINISHED);
                }
            }
        }

        /**
         * Decides whether the current job goes ahead. It exits early for a job that already went
         * through an interaction, follows a direct listener answer if one is given, and otherwise
         * fires an interaction event, which ends the task by throwing InInteraction.
         */
        private <T extends Entity> void calculateCurrent() throws Throwable {
            AppAssert.notNull(current_job);

            if (current_job.interaction_completed) {
                Log.d(TAG, "current_job.interaction_completed: true -> exit");
                return;
            }

            Class<T> cls = current_job.cls;
            Log.d(TAG, "calculating of " + cls.getSimpleName() + " ...");

            // ask client if need to sync that class?
            OnSyncEngineListener.NeedSyncClassEvent need_sync_event =
                    new OnSyncEngineListener.NeedSyncClassEvent(this, cls);
            fireOnSyncEngine(need_sync_event);

            if (need_sync_event.getNeedSync() != null) {
                if (need_sync_event.getNeedSync()) {
                    Log.d(TAG, "need_sync_event.getNeedSync(): true -> sync");
                    // proceed with sync
                } else {
                    Log.d(TAG, "need_sync_event.getNeedSync(): false -> skip");
                    removeCurrentJob();
                    return;
                }
            } else {
                SyncClientService client = App.instance().getSyncClient();
                SyncServerProxyService server = App.instance().getSyncServerProxy();

                ModifiedEntityInfo client_info = client.getClientModifiedEntityInfo(cls);
                // This is the same date pullChanges starts from, so the server count covers the
                // changes that would be pulled.
                UtcDate date = client.getMaxServerSyncDate(cls);
                ModifiedEntityInfo server_info = server.getModifiedEntityInfo(cls, date);

                Log.d(TAG, "Pending on client:" + client_info);
                Log.d(TAG, "Pending on server:" + server_info);

                ModifiedEntityInfo info = new ModifiedEntityInfo();
                // Client and server figures are summed. For example, client 3 items of size 100
                // plus server 2 items of size 50 give pending_count 5 and pending_size 150.
                info.pending_count = client_info.pending_count + server_info.pending_count;
                info.pending_size = client_info.pending_size + server_info.pending_size;

                // fire interactive event
                fireOnSyncEngine(new OnSyncEngineListener.NeedSyncClassInteractionEvent(
                        SyncEngineServiceImpl.this, info));

                // interaction will call finish in finishInteraction method
            }
        }

        private <T extends Entity> void pullAndPushChanges(Class<T> cls, ProgressListener progress) throws Throwable {
            SyncClientService client = App.instance().getSyncClient();
            SyncServerProxyService server = App.instance().getSyncServerProxy();

            // Pulling comes first; the push then runs against a table that already holds the
            // server's changes.
            pullChanges(cls, client, server, progress);
            pushChanges(cls, client, server, progress);
        }

        private <T extends Entity> void pullChanges(Class<T> cls,
                                                    SyncClientService client, SyncServerProxyService server,
                                                    ProgressListener progress) throws Throwable {
            Log.d(TAG, "pullChanges()...");
            // The date moves forward to each received entity's server sync date, so each request
            // asks only for later entities. The loop ends when the server returns null.
            UtcDate date = client.getMaxServerSyncDate(cls);
            Log.d(TAG, "getMaxServerSyncDate(): " + TimeHelper.formatDate(date));

            while (true) {
                // pull exactly one entity per iteration
                Entity proxy = server.getModifiedEntity(cls, date);
                if (proxy == null) {
                    Log.d(TAG, "pullChanges() end.");
                    break;
                }

                boolean skip_entity = false;
                if (proxy instanceof MediaItemInfo) {
                    MediaItemInfo media_item = (MediaItemInfo) proxy;
                    if (!media_item.isDeleted()) {
                        // invalidate the thumbnail cache for the item.
                        ThumbnailService thumbnail = App.instance().getThumbnail();
                        // Only media items that are not deleted have their thumbnail cache
                        // invalidated.
                        thumbnail.invalidate(media_item.id);
                    }
                }
                if (proxy instanceof TrackInfo) {
                    TrackInfo track = (TrackInfo) proxy;
                    if (track.isInProgress()) {
                        // don't apply tracks in progress from the server
                        skip_entity = true;
                    } else if (!track.isDeleted()) {
                        // recalculate track statistics
                        track.calculateStatisticsForSyncedTrack();
                    }
                }
                // get server sync date and apply entity to db
                date = proxy.getServerSyncDate();
                if (!skip_entity) {
                    client.applyServerModifiedEntity(proxy, date);
                }

                // Called once per entity; the value 0 is not used by this listener implementation.
                progress.setCurrentProgress(0);
            }
        }

        private <T extends Entity> void pushChanges(Class<T> cls, SyncClientService client,
                                                    SyncServerProxyService server, ProgressListener progress) throws Throwable {
            Log.d(TAG, "pushChanges()...");

            while (true) {
                // push exactly one entity per iteration
                Entity entity = client.getClientModifiedEntity(cls);
                if (entity == null) {
                    Log.d(TAG, "pushChanges() end.");
                    break;
                }

                // push entity to server and get server sync date
                UtcDate server_sync_date = server.saveModifiedEntity(entity);

                // mark the entity as synced locally
                client.setClientEntitySynced(entity, server_sync_date);
                Log.d(TAG, "pushed with ssd:" + TimeHelper.formatDate(server_sync_date));

                progress.setCurrentProgress(0);
            }
        }
    }

    /**
     * Jobs have no equals override, so queue.contains and queue.remove match by instance.
     */
    private class Job<T extends Entity> {
        public final Class<T> cls;
        /**
         * Set when the user has already approved this class, so a restored job is not asked about
         * again.
         */
        public boolean interaction_completed;

        public Job(Class<T> cls) {
            this.cls = cls;
        }
    }

    /**
     * Every method is synchronized because callers add and restore jobs on their own thread while
     * the task polls on the worker thread.
     */
    private class JobQueue {
        private List<Job> jobs = new LinkedList<Job>();

        synchronized boolean hasJobs() {
            return jobs.size() > 0;
        }

        synchronized boolean contains(Job job) {
            return jobs.contains(job);
        }

        synchronized void add(Job job) {
            jobs.add(job);
        }

        synchronized void insertFirst(Job job) {
            jobs.add(0, job);
        }

        /**
         * Removes the head of the queue.
         */
        synchronized Job poll() {
            Job job = null;
            if (jobs.size() != 0) {
                job = jobs.remove(0);
                Log.d(TAG, "Job peeked: " + job.cls.getSimpleName());
            }
            return job;
        }

        synchronized void remove(Job job) {
            Log.d(TAG, "Job removed: " + job.cls.getSimpleName());
            jobs.remove(job);
        }

        synchronized void clear() {
            jobs.clear();
        }
    }
}
