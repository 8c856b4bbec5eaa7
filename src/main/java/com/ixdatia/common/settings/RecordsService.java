package com.ixdatia.common.settings;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.Dao;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.RecordsLayerInfo;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.utils.SyncHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Records service manages records CRUD operations:
 * <ul>
 * <li>get all records from local storage
 * <li>get actual local and server records (with filtering by layer settings)
 * </ul>
 * Service is declared in
 * {@link com.ixdatia.common.App App} class.
 * @see com.ixdatia.common.App App
 */
public class RecordsService
{
   private static final String TAG = "RecordsService";

   private RecordInfo focused_record;


   /**
    * Returns all local cached records, with filter by date and sort order.
    * In case of errors calls upgrades of local cache db and internally repeats query.
    * @param from_date - from cursor date, or null - start from oldest records
    * @param till_date - to cursor date, or null - end on newest records
    * @param sort_field - sort order field name, or null - return in default order
    * @param include_deleted - marked for deletion records not synced yet
    * @return records array
    * @see com.ixdatia.common.data.RecordDao RecordDao
    */
   public ArrayList<RecordInfo> getAllRecords(Date from_date, Date till_date,
                                              boolean include_deleted, String sort_field) throws Throwable
   {
      try
      {
         // Any failure, not only a schema error, triggers both cache repairs and a single retry; a
         // second failure propagates to the caller.
         return RecordDao.getAllRecords(from_date, till_date, include_deleted, sort_field);
      }
      catch(Throwable ex)
      {
         AppExceptionHandler.logError(ex, "upgrade_10_fix() and 11 from getAllRecords()");
         App.instance().getDatabaseHelper().upgrade_10_fix();
         App.instance().getDatabaseHelper().upgrade_11_fix();
         // The retry passes null as the sort field, so records come back in default order even
         // when a sort was requested.
         return RecordDao.getAllRecords(from_date, till_date, include_deleted, null);
      }
   }

   /**
    * Save/update record in local cache. In case of errors calls upgrades of local cache db and internally repeats CRUD operation.<br/>
    * After local save calls synchronization with Server routine.
    * @param record - record to save
    * @throws Throwable
    * @see com.ixdatia.common.data.RecordDao RecordDao
    * @see SyncHelper SyncHelper
    */
   public void saveRecord(RecordInfo record) throws Throwable
   {
      try
      {
         // If the retry below also throws, the exception propagates and the sync call is never
         // reached.
         RecordDao.saveRecord(record);
      }
      catch (Throwable ex)
      {
         AppExceptionHandler.logError(ex, "upgrade_10_fix() and 11 from saveRecord()");
         App.instance().getDatabaseHelper().upgrade_10_fix();
         App.instance().getDatabaseHelper().upgrade_11_fix();
         RecordDao.saveRecord(record);
      }

      // Sync is requested only after the local write succeeded, so the server never sees a record
      // the cache failed to store.
      SyncHelper.invokeSync(RecordInfo.class, MediaItemInfo.class);
   }

   /**
    * Mark record as deleted in local cache. In case of errors calls upgrades of local cache db and internally repeats CRUD operation.<br/>
    * Optionally delete record's media files on disk drive.<br/>
    * After local mark as deleted calls synchronization with Server routine.
    * @param record - record to mark as deleted
    * @param delete_media_files - delete record's files on disk
    * @throws Throwable
    * @see SyncHelper SyncHelper
    */
   public void markRecordDeleted(RecordInfo record, boolean delete_media_files) throws Throwable
   {
      try
      {
         // The record is only marked deleted, not removed, so the next sync can still send the
         // deletion to the server.
         RecordDao.markRecordDeleted(record);
      }
      catch (Throwable ex)
      {
         AppExceptionHandler.logError(ex, "upgrade_10_fix() and 11 from deleteRecord()");
         App.instance().getDatabaseHelper().upgrade_10_fix();
         App.instance().getDatabaseHelper().upgrade_11_fix();
         RecordDao.markRecordDeleted(record);
      }

      // Media files are removed only after the record was marked, so a failed mark leaves files on
      // disk.
      if(delete_media_files)
      {
         MediaStorageService media_storage = App.instance().getMediaStorage();
         media_storage.getMediaFolder().deleteFiles(record);
      }

      SyncHelper.invokeSync(RecordInfo.class, MediaItemInfo.class);
   }

   /**
    * Mark all local records as deleted. In case of errors calls upgrades of local cache db and internally repeats CRUD operation.<br/>
    * Optionally delete all media files on disk drive.<br/>
    * After local mark as deleted calls synchronization with Server routine.
    * @param delete_media_files - delete all media files on disk
    * @throws Throwable
    * @see SyncHelper SyncHelper
    */
   public void markAllRecordsDeleted(boolean delete_media_files) throws Throwable
   {
      try
      {
         // If the retry below also fails, the exception propagates before any media file is
         // touched.
         RecordDao.markAllRecordsDeleted();
      }
      catch (Throwable ex)
      {
         AppExceptionHandler.logError(ex, "upgrade_10_fix() and 11 from deleteAllRecords()");
         App.instance().getDatabaseHelper().upgrade_10_fix();
         App.instance().getDatabaseHelper().upgrade_11_fix();
         RecordDao.markAllRecordsDeleted();
      }

      if(delete_media_files)
      {
         MediaStorageService media_storage = App.instance().getMediaStorage();
         media_storage.getMediaFolder().deleteFiles(MediaItemOwner.RECORD);
      }

      SyncHelper.invokeSync(RecordInfo.class, MediaItemInfo.class);
   }

   /**
    * Get actual local cache and server overlays records with filter by Map layer settings.
    * Server records with visibility 0 are shown only if "show public" Map layer setting is on.
    * @return filtered records array
    */
   public ArrayList<RecordInfo> getActualRecords() throws Throwable
   {  Log.d(TAG, "getActualRecords()");
      LayersService layers = App.instance().getLayers();
      RecordsLayerInfo layer_info = layers.getRecordsLayerInfo();

      // Holds the ids of every local record, deleted ones included, so server copies of those
      // records are suppressed.
      HashSet<UUID> record_ids = new HashSet<UUID>();
      ArrayList<RecordInfo> record_list = new ArrayList<>();

      // get local records
      ArrayList<RecordInfo> local_records = getAllRecords(layer_info.from_date, layer_info.till_date, true, null);
      Iterator<RecordInfo> it = local_records.iterator();
      while(it.hasNext())
      {
         RecordInfo record = it.next();
         record_ids.add(record.id);

         // Deleted records are still in the id set above, so a record deleted locally but not yet
         // synced cannot reappear from the server list.
         if(!record.isDeleted())
         {  // skip deleted records
            record_list.add(record);
         }
      }

      // get server overlay records
      ServerOverlaysService server_overlays = App.instance().getServerOverlays();
      // The server list is read under its sync root so it is not replaced while being iterated;
      // the returned list is a new one, so the caller may keep it.
      synchronized(server_overlays.syncRoot())
      {
         List<RecordInfo> server_records = server_overlays.getCurrentRecords();
         it = server_records.iterator();
         while(it.hasNext())
         {
            RecordInfo record = it.next();
            if(!layer_info.show_public && record.visibility == VisibilityType.PUBLIC)
            {  // skip public records
                continue;
            }

            // The date bounds are inclusive: a record whose time equals from_date or till_date is
            // kept.
            if(layer_info.from_date != null && layer_info.from_date.after(record.time))
            {  // skip records, before start date
                continue;
            }

            if(layer_info.till_date != null && layer_info.till_date.before(record.time))
            {  // skip records, after end date
                continue;
            }

            // A server record is added only if no local record has the same id, so local edits
            // take precedence even before they are synced.
            if(!record_ids.contains(record.id))
            {  // records from local cache DB take precedence over server overlays
               record_list.add(record);
            }
         }

         return record_list;
      }
   }

   /**
    * Checks the number of local records against the maximum item count.
    * @see com.ixdatia.common.data.RecordDao RecordDao
    */
   public void checkMaxRecordCount() throws Throwable
   {
      // Dao.checkMaxItemCount decides how an excess count is reported; this method adds no
      // handling of its own.
      Dao.checkMaxItemCount(RecordDao.getRecordCount());
   }

   public void setFocused(RecordInfo record)
   {
      // Holds one record shared by all callers; null clears the focus.
      focused_record = record;
   }

   public RecordInfo getFocused()
   {
      return focused_record;
   }
}
