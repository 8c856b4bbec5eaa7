/*
 * Base class for persisted records. It stamps modified_date on each change and detects unsaved
 * edits by comparing it with a snapshot taken when the record is marked as not new. Sync date,
 * modification date and the deleted flag are serialized to JSON; only the latter two are also
 * stored as columns.
 */
package com.ixdatia.common.model;

import android.util.Log;

import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

abstract class EntityInfo implements Entity, Serializable {
	private static final String TAG = "EntityInfo";

	@Expose @SerializedName("ServerSyncDate")
	public UtcDate server_sync_date;
	@DataField(DbName = "modifiedUTCDate")
	@Expose @SerializedName("ModifiedDate")
	public UtcDate modified_date = new UtcDate();
	@DataField(DbName = "isDeleted")
	@Expose @SerializedName("IsDeleted")
	public boolean is_deleted;

	/**
	 * Transient state: not marked with DataField or Expose, so it is not written to the table or
	 * JSON.
	 */
	private boolean is_new = true;
	private UtcDate orig_modified_date;

	protected EntityInfo() {}

	//abstract
	public @Override abstract UUID getID();

	//methods
	@Override
	public boolean getIsNew() {
		return is_new;
	}
	@Override
	public void setIsNew(boolean is_new) {
		this.is_new = is_new;
		if (!is_new) {
			// Takes a snapshot of the current modified date; isModified compares later changes
			// against it.
			orig_modified_date = modified_date;
			Log.d(TAG, "orig_modified_date: " + TimeHelper.formatDate(orig_modified_date));
		}
	}
	
	@Override
	public void setServerSyncDate(UtcDate date) { server_sync_date = date; }
	@Override
	public UtcDate getServerSyncDate() { return server_sync_date; }

	@Override
	public boolean isDeleted() {
		return is_deleted;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void onModified(String field_name) {
		// Replaces the date with a new object rather than changing the old one, so the snapshot
		// keeps its earlier value.
		modified_date = new UtcDate();
		Log.d(TAG, "onModified(): " + TimeHelper.formatDate(modified_date));
	}

	@Override
	public void setModifiedDate(UtcDate date) {
		modified_date = date;
	}

	@Override
	public UtcDate getModifiedDate() {
		return modified_date;
	}

	@Override
	public boolean isModified() {
		// New records always count as modified; otherwise only when a snapshot exists and the
		// current date is strictly later, so a record never marked as not new reports false.
		return 
				(getIsNew())||
				((orig_modified_date != null)&&(orig_modified_date.before(modified_date)));
	}

	@Override
	public String toString() {
		return String.format(
			"Entity[t:%s, deleted:%s, n:%s, id:%s]",
			getClass().getSimpleName(),
			(isDeleted()?"t":"f"), (getIsNew()?"t":"f"), (getID()!=null?getID().toString():"null")
			);
	}
}
