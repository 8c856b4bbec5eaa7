/*
 * Declares client-side sync operations over Entity subclasses. They find locally modified entities
 * and their info, read the latest server sync date per entity class, and mark entities synced,
 * apply server changes or update sync dates. Every method may throw any Throwable.
 */
package com.ixdatia.common.services;

import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.ModifiedEntityInfo;
import com.ixdatia.common.utils.UtcDate;

public interface SyncClientService {

    // entity info
    public <T extends Entity> ModifiedEntityInfo getClientModifiedEntityInfo(Class<T> entity_class) 
        throws Throwable;
    
    public <T extends Entity> T getClientModifiedEntity(Class<T> entity_class) 
        throws Throwable;
    
    // updates
    public <T extends Entity> UtcDate getMaxServerSyncDate(Class<T> entity_class) 
        throws Throwable;
    
    public void setClientEntitySynced(Entity entity, UtcDate server_sync_date) 
        throws Throwable;
    
    public void applyServerModifiedEntity(Entity entity, UtcDate server_sync_date) 
        throws Throwable;
    
    public void updateSyncDates(Entity entity, UtcDate server_sync_date, UtcDate client_sync_date)
            throws Throwable;
}
