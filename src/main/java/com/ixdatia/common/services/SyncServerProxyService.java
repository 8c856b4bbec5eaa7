/*
 * Server side of sync. It counts changes newer than a server sync date, fetches them one entity
 * per call, and uploads one local change, returning the server sync date the server assigned to
 * it.
 */
package com.ixdatia.common.services;

import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.ModifiedEntityInfo;
import com.ixdatia.common.utils.UtcDate;

public interface SyncServerProxyService {
	public <T extends Entity> ModifiedEntityInfo getModifiedEntityInfo(Class<T> cls,
                                                                       UtcDate after_sync_date) throws Throwable;

    public <T extends Entity> T getModifiedEntity(Class<T> cls, UtcDate after_sync_date)
            throws Throwable;
	public UtcDate saveModifiedEntity(Entity entity) throws Throwable;
}
