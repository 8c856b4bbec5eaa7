/*
 * Keeps the local database's side of sync. For each entity class it builds SQL against the table
 * that EntityDescriptor names and runs it through the App's DatabaseHelper. When pulling,
 * getMaxServerSyncDate supplies the date to ask the server for later changes, and
 * applyServerModifiedEntity stores each entity received. When pushing, getClientModifiedEntity
 * picks the oldest pending row and setClientEntitySynced marks it after the server accepts it.
 * Both paths end in updateSyncDates, which stamps the row so it drops out of the pending set that
 * getQueryBody defines.
 */
package com.ixdatia.common.services;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.data.DatabaseHelper;
import com.ixdatia.common.data.EntityDao;
import com.ixdatia.common.data.EntityDescriptor;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.ModifiedEntityInfo;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;

import java.util.ArrayList;

public class SyncClientServiceImpl implements SyncClientService {
    private static final String TAG = "SyncClientServiceImpl";

    @Override
    public <T extends Entity> UtcDate getMaxServerSyncDate(Class<T> cls) throws Throwable {
        EntityDescriptor entity_desc = EntityDescriptor.get(cls);
        // max() ignores the null dates anyway, but the filter makes the intent explicit. When the
        // table is empty, or no row has been synced, the scalar is null and the method returns
        // null, which the engine then sends to the server as the "after" date.
        String query = String.format("select max(serverSyncUTCDate) from %s " +
                "where serverSyncUTCDate is not null", entity_desc.tableName());
        DatabaseHelper db_helper = App.instance().getDatabaseHelper();
        String res = db_helper.executeScalar(String.class, query);
        return res == null ? null : TimeHelper.dbStringToUtcDate(res);
    }

    @Override
    public void applyServerModifiedEntity(Entity entity, UtcDate server_sync_date)
            throws Throwable {
        Log.d(TAG, "applyServerModifiedEntity()");

        // set client sync date to now
        UtcDate client_sync_date = new UtcDate();

        // set modified date less than client sync date
        if (entity.getModifiedDate().after(client_sync_date)) {
            entity.setModifiedDate(client_sync_date);
        }

        // save or delete entity in db
        EntityDao.applyToDb(entity);

        // update server and client sync dates for entity
        if (!entity.isDeleted()) {
            updateSyncDates(entity, server_sync_date, client_sync_date);
            Log.d(TAG, "updated with ssd:" + TimeHelper.formatDate(server_sync_date));
        } else {
            Log.d(TAG, "Entity is deleted. ID: " + entity.getID());
        }
    }

    @Override
    public <T extends Entity> ModifiedEntityInfo getClientModifiedEntityInfo(Class<T> cls) throws Throwable {
        EntityDescriptor entity_desc = EntityDescriptor.get(cls);
        StringBuilder query = new StringBuilder();

        // The count and the rows come from the same getQueryBody, so pending_count matches what
        // getClientModifiedEntity will walk through. Only MediaItemInfo selects pending_size; for
        // other classes that field keeps whatever default ModifiedEntityInfo gives it.
        query.append(String.format("select count(%s.id) pending_count ",
                entity_desc.tableName()));

        if (MediaItemInfo.class.equals(cls)) {
            // pending_size field
            StringBuilder clause = new StringBuilder();
            // Deleted media items add 0 bytes because nothing is uploaded for them. For example,
            // sizes 100 and 40 plus a deleted item of 50 give pending_size 140.
            clause.append(", sum(case when MediaItem.isDeleted <> 0 then 0 ");
            clause.append("else MediaItem.size end) pending_size ");
            query.append(clause);
        }

        query.append(getQueryBody(cls, entity_desc));

        DatabaseHelper db_helper = App.instance().getDatabaseHelper();
        ArrayList<ModifiedEntityInfo> res =
                db_helper.loadQuery(ModifiedEntityInfo.class, query.toString());
        // An aggregate select without group by returns exactly one row even when nothing matches
        // (count 0), so an empty list means the query itself did not load.
        if (res.size() == 0) {
            throw new Exception("db query should return at least 1 row");
        }
        return res.get(0);
    }

    /**
     * Returns first found entity that need to be pushed to server.
     */
    @Override
    public <T extends Entity> T getClientModifiedEntity(Class<T> cls) throws Throwable {
        EntityDescriptor entity_desc = EntityDescriptor.get(cls);
        StringBuilder query = new StringBuilder();

        query.append(String.format("select %s.* ", entity_desc.tableName()));
        query.append(getQueryBody(cls, entity_desc));
        query.append(" ");
        // Ordering by modifiedUTCDate with limit 1 yields the oldest pending change. After it is
        // pushed and stamped it no longer matches, so repeated calls walk the backlog oldest
        // first.
        query.append(getQueryLimitFooter(cls, entity_desc));

        DatabaseHelper db_helper = App.instance().getDatabaseHelper();
        ArrayList<T> res = db_helper.loadQuery(cls, query.toString());
        return res.size() == 0 ? null : res.get(0);
    }

    /**
     * Gives the shared from/where part, so that counting and picking select the same rows. A row
     * is pending when it was modified after its last client sync, has never been synced, or is
     * flagged deleted. Media items and galleries add further filters on owner and media type.
     */
    private <T extends Entity> String getQueryBody(Class<T> cls, EntityDescriptor entity_desc) {
        StringBuilder query = new StringBuilder();

        if (cls.equals(MediaItemInfo.class)) {
            // where part
            query.append("from MediaItem ");
            query.append("where (MediaItem.modifiedUTCDate > MediaItem.clientSyncUTCDate ");
            query.append("   or MediaItem.clientSyncUTCDate is null ");
            query.append("   or MediaItem.isDeleted <> 0) ");
            query.append(
                    " and (MediaItem.owner = 1 or MediaItem.owner = 2 or MediaItem.owner = 3 or MediaItem.owner = 4) ");
            query.append(" and MediaItem.mediaType = 1");
        } else if (cls.equals(GalleryInfo.class)) {
            // from part
            query.append("from Gallery, MediaItem ");

            // where part
            query.append("where Gallery.mediaItemID = MediaItem.id ");
            query.append(" and (Gallery.modifiedUTCDate > Gallery.clientSyncUTCDate ");
            query.append("   or Gallery.clientSyncUTCDate is null ");
            query.append("   or Gallery.isDeleted <> 0) ");
            query.append(" and MediaItem.mediaType = 1");
        } else {
            // These three conditions are joined with or and without other filters.
            query.append(String.format("from %s where modifiedUTCDate > clientSyncUTCDate ",
                    entity_desc.tableName()));
            query.append(" or clientSyncUTCDate is null ");
            query.append(" or isDeleted <> 0 ");
        }
        return query.toString();
    }

    private <T extends Entity> String getQueryLimitFooter(Class<T> cls, EntityDescriptor entity_desc) {
        StringBuilder query = new StringBuilder();
        // The column is qualified with the table name because the Gallery query joins two tables
        // that both have modifiedUTCDate.
        query.append(String.format("order by %s.modifiedUTCDate ", entity_desc.tableName()));
        query.append("limit 1");
        return query.toString();
    }

    /**
     * Runs after the server has accepted a push. A deleted entity is removed locally because the
     * server now holds the deletion. Any other entity is stamped, which takes it out of the
     * pending set.
     */
    @Override
    public void setClientEntitySynced(Entity entity, UtcDate server_sync_date) throws Throwable {
        // update server and client sync dates for entity
        if (!entity.isDeleted()) {
            UtcDate client_sync_date = new UtcDate();
            updateSyncDates(entity, server_sync_date, client_sync_date);
        } else {
            EntityDao.deleteFromDb(entity);
        }
    }

    @Override
    public void updateSyncDates(Entity entity, UtcDate server_sync_date, UtcDate client_sync_date) throws Throwable {
        EntityDescriptor entity_desc = EntityDescriptor.get(entity.getClass());
        // The guard updates the row only if it has not been modified after the entity's modified
        // date as read, so an edit made during the exchange keeps the row pending. For example, if
        // the entity was read at 10:00 and the user edits it at 10:01, the row's 10:01 is greater
        // than 10:00, no row is updated, and the next pass pushes it again.
        String query = String.format("update %s " +
                        "set serverSyncUTCDate = '%s', " +
                        "    clientSyncUTCDate = '%s' " +
                        " where id = '%s' and (modifiedUTCDate <= '%s' or modifiedUTCDate is null)",
                entity_desc.tableName(),
                TimeHelper.formatDate(server_sync_date),
                TimeHelper.formatDate(client_sync_date),
                entity.getID().toString(),
                TimeHelper.formatDate(entity.getModifiedDate()));

        DatabaseHelper db_helper = App.instance().getDatabaseHelper();
        db_helper.executeNonQuery(query);
    }
}
