/*
 * Common contract for stored records: identity, the new and deleted flags, and the local
 * modification and server sync timestamps used to decide what must be written.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.utils.UtcDate;

import java.util.UUID;

/**
 * Interface of an entity
 */
public interface Entity {
	public UUID getID();
	public boolean getIsNew();
	public void setIsNew(boolean is_new);

	public boolean isReadOnly();

	public void onModified(String field_name);
	public void setModifiedDate(UtcDate date);
	public UtcDate getModifiedDate();
	public boolean isModified();

	public boolean isDeleted();

	public void setServerSyncDate(UtcDate date);
	public UtcDate getServerSyncDate();
}
