/*
 * Loads mini thumbnails on a background thread and caches them either by content Uri or by media
 * item id. loadAsync pushes a job onto a stack and makes sure a loader thread is running. That
 * thread pops the newest job and answers it from the cache when it can. Otherwise it resolves the
 * Uri, looking up the media item for id-only jobs, then loads, caches and delivers the bitmap.
 * Callbacks run on the loader thread. stop interrupts the loader, and the next loadAsync starts a
 * fresh one.
 */
package com.ixdatia.common.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.MediaItemByID;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

public class ThumbnailService {

    public static final String TAG = "ThumbnailService";

    public ThumbnailService( Context context ) {
        this.content_resolver = context.getContentResolver();
    }

    public boolean hasCached( Uri uri ) {
        return this.cache.hasCached( uri );
    }

    public boolean hasCached( UUID id ) {
        return this.cache.hasCached( id );
    }

    public Bitmap getCached( Uri uri ) {
        return this.cache.getCached( uri );
    }

    public Bitmap getCached( UUID id ) {
        return this.cache.getCached( id );
    }

    public void invalidate( Uri uri ) {
        this.cache.invalidate( uri );
    }

    public void invalidate( UUID id ) {
        cache.invalidate( id );
    }

    /**
     * Jobs are kept on a stack, so the most recent request is handled first; older requests wait
     * until newer ones are drained.
     */
    public void loadAsync( Uri uri, UUID id, int media_type, final LoadCallback callback ) {
        Log.i( TAG, "loadAsync(), uri:" + uri + ", id:" + id );
        this.job_queue.push( new LoadThumbnailJob( uri, id, media_type, callback ) );
        ensureLoaderThread();
    }

    /**
     * Unlike invalidate(Uri), this can recycle the cached bitmap, so nothing may still draw it
     * once recycle is true.
     */
    public void invalidate( Uri uri, boolean recycle ) {
        Log.i( TAG, "invalidate(), uri:" + uri );
        this.cache.remove( uri, recycle );
    }

    /**
     * With recycle true, every non-null bitmap in both maps is recycled before the maps are
     * emptied.
     */
    public void clear( boolean recycle ) {
        Log.i( TAG, "clear()" );
        this.cache.clear( recycle );
    }

    /**
     * Setting stopping means a load that finishes afterwards is neither cached nor delivered. The
     * interrupt ends a wait or the loop. The thread reference is kept, and ensureLoaderThread
     * replaces it because stopping is set.
     */
    public void stop() {
        Log.d( TAG, "stop()" );
        try {
            stopping = true;
            if( loader_thread != null ) {
                loader_thread.interrupt();
            }
        } catch( Throwable ex ) {
            ex.printStackTrace();
        }
    }

    private ContentResolver content_resolver;
    private Cache cache = new Cache();
    private JobQueue job_queue = new JobQueue();
    private Thread loader_thread;
    /**
     * Set by stop and cleared by ensureLoaderThread when it starts a replacement thread.
     */
    private boolean stopping;

    /**
     * Two independent maps, one keyed by Uri and one by media item id, synchronized on the Cache
     * instance so the loader thread and callers can share them. Values may be null.
     */
    private class Cache {

        private HashMap<Uri, Bitmap> cache_by_uri = new HashMap<Uri, Bitmap>();
        private HashMap<UUID, Bitmap> cache_by_id = new HashMap<UUID, Bitmap>();

        public synchronized void put( Uri uri, Bitmap bitmap ) {
            cache_by_uri.put( uri, bitmap );
        }

        public synchronized void put( UUID id, Bitmap bitmap ) {
            cache_by_id.put( id, bitmap );
        }

        public synchronized boolean hasCached( Uri uri ) {
            return cache_by_uri.containsKey( uri );
        }

        public synchronized boolean hasCached( UUID id ) {
            return cache_by_id.containsKey( id );
        }

        public synchronized Bitmap getCached( Uri uri ) {
            // Returns null both for a missing key and for a cached null bitmap, so use hasCached
            // to tell the two apart.
            return cache_by_uri.containsKey( uri ) ? cache_by_uri.get( uri ) : null;
        }

        public synchronized Bitmap getCached( UUID id ) {
            return cache_by_id.containsKey( id ) ? cache_by_id.get( id ) : null;
        }

        /**
         * Drops the entry without recycling the bitmap.
         */
        public synchronized void invalidate( Uri uri ) {
            if( cache_by_uri.containsKey( uri ) ) {
                cache_by_uri.remove( uri );
            }
        }

        public synchronized void invalidate( UUID id ) {
            if( cache_by_id.containsKey( id ) ) {
                cache_by_id.remove( id );
            }
        }

        public synchronized void remove( Uri uri, boolean recycle ) {
            if( cache_by_uri.containsKey( uri ) ) {
                if( recycle ) {
                    Bitmap bitmap = cache_by_uri.get( uri );
                    if( bitmap != null ) {
                        bitmap.recycle();
                    }
                }
                cache_by_uri.remove( uri );
            }
        }

        public synchronized void remove( UUID id, boolean recycle ) {
            if( cache_by_id.containsKey( id ) ) {
                if( recycle ) {
                    Bitmap bitmap = cache_by_id.get( id );
                    if( bitmap != null ) {
                        bitmap.recycle();
                    }
                }
                cache_by_id.remove( id );
            }
        }

        public synchronized void clear( boolean recycle ) {
            if( recycle ) {
                for( Map.Entry<Uri, Bitmap> entry : cache_by_uri.entrySet() ) {
                    Bitmap bitmap = entry.getValue();
                    if( bitmap != null ) {
                        bitmap.recycle();
                    }
                }
                for( Map.Entry<UUID, Bitmap> entry : cache_by_id.entrySet() ) {
                    Bitmap bitmap = entry.getValue();
                    if( bitmap != null ) {
                        bitmap.recycle();
                    }
                }
            }
            cache_by_uri.clear();
            cache_by_id.clear();
        }

    }

    /**
     * Stack of pending jobs whose monitor doubles as the wake-up signal: push calls notifyAll so a
     * loader blocked in waitJob resumes.
     */
    private class JobQueue {

        public JobQueue() {
        }

        public synchronized void push( LoadThumbnailJob job ) {
            jobs.push( job );
            notifyAll();
        }

        /**
         * Waits only when the stack is empty and does not recheck after waking. popJob may
         * therefore still find it empty and return null, which the loader loop skips.
         */
        public synchronized void waitJob() throws InterruptedException {
            if( jobs.size() == 0 ) {
                wait();
            }
        }

        public synchronized LoadThumbnailJob popJob() {
            return jobs.size() > 0 ? jobs.pop() : null;
        }

        private Stack<LoadThumbnailJob> jobs = new Stack<LoadThumbnailJob>();

    }

    /**
     * Carries a Uri, an id, or both; when the Uri is set, it is used for loading and as the cache
     * key.
     */
    private class LoadThumbnailJob {

        public LoadThumbnailJob( Uri uri, UUID id, int type, LoadCallback callback ) {
            this.uri = uri;
            this.id = id;
            this.media_type = type;
            this.callback = callback;
        }

        /**
         * An invalid job is dropped before any cache lookup or load, and its callback is not
         * called.
         */
        public boolean isValid() {
            boolean res = callback.isValid();
            if( !res ) {
                Log.d( TAG, "Job is not valid" );
            }
            return res;
        }

        public void loadCompleted( Bitmap bitmap ) {
            callback.completed( bitmap );
        }

        public Uri uri;
        public UUID id;
        public int media_type;
        public LoadCallback callback;

    }

    public interface LoadCallback {
        public boolean isValid();
        public void completed( Bitmap bitmap );
    }

    private class QueueManager implements Runnable {

        /**
         * Runs until the thread is interrupted. That happens either while waiting, which ends the
         * loop through InterruptedException, or as detected after a load or at the end of each
         * pass.
         */
        @Override
        public void run() {
            try {
                do {
                    job_queue.waitJob();
                    LoadThumbnailJob job = job_queue.popJob();
                    if( job != null ) {
                        if( !job.isValid() ) {
                            continue;
                        }
                        // Checks the Uri map first, then the id map, so a job with an uncached Uri
                        // can still be answered from an entry cached under its id.
                        if( cache.hasCached( job.uri ) ) {
                            Log.i( TAG, "thumbnail is already cached, Uri:" + job.uri + ", Type:" + job.media_type );
                            job.loadCompleted( cache.getCached( job.uri ) );
                        } else if( cache.hasCached( job.id ) ) {
                            Log.i( TAG, "thumbnail is already cached, ID:" + job.id );
                            job.loadCompleted( cache.getCached( job.id ) );
                        } else {
                            Uri uri = null;
                            int media_type = 0;
                            Bitmap bitmap = null;
                            try {
                                if( job.uri != null ) {
                                    Log.i( TAG, "starting to load thumbnail..., Uri:" + job.uri + ", Type:" + job.media_type );
                                    uri = job.uri;
                                    media_type = job.media_type;
                                } else {
                                    // setCurrentID must precede getMediaItem. If no item is found,
                                    // uri stays null and media_type stays 0 when passed to the
                                    // loader.
                                    media_item_by_id.setCurrentID( job.id );
                                    MediaItemInfo media_item = media_item_by_id.getMediaItem();
                                    if( media_item != null ) {
                                        uri = media_item.getMediaUri();
                                        media_type = media_item.media_type;
                                    }
                                }
                                bitmap = BitmapUtils.loadMiniThumbnail( content_resolver, uri, media_type );
                                Log.i( TAG, "load completed of thumbnail, Uri:" + uri );
                            } catch( Throwable ex ) {
                                ex.printStackTrace();
                                AppExceptionHandler.logError( ex, "BitmapUtils.loadMiniThumbnail():" );
                            }
                            // Thread.interrupted clears the flag. An interrupt that arrives during
                            // loading ends the thread here, without caching or calling back.
                            if( Thread.interrupted() ) {
                                Log.i( TAG, "thread interrupted" );
                                return;
                            }
                            // After stop, the loaded result is discarded and the job's callback is
                            // not called.
                            if( !stopping ) {
                                if( job.uri != null ) {
                                    // Stores the result under one key only: the Uri when given,
                                    // otherwise the id.
                                    cache.put( job.uri, bitmap );
                                } else if( job.id != null ) {
                                    cache.put( job.id, bitmap );
                                }
                                Log.i( TAG, "calling back, Uri:" + job.uri + ", ID:" + job.id );
                                job.loadCompleted( bitmap );
                            } else {
                                Log.i( TAG, "stopping" );
                            }
                        }
                    }
                } while( !Thread.interrupted() );
            } catch( InterruptedException ex ) {
                // interrupted while waiting for a job: the loader thread ends
            }
        }

        /**
         * Lookup helper reused for every id-only job; only the loader thread that owns this
         * runnable touches it.
         */
        private MediaItemByID media_item_by_id = new MediaItemByID();

    }

    private void ensureLoaderThread() {
        // A new thread is started only when none exists or after stop; otherwise the running
        // thread picks up the pushed job. Its priority is NORM_PRIORITY minus one, which is 4.
        if( this.loader_thread == null || stopping ) {
            this.stopping = false;
            this.loader_thread = new Thread( new QueueManager() );
            this.loader_thread.setPriority( Thread.NORM_PRIORITY - 1 );
            this.loader_thread.start();
        }
    }

}
