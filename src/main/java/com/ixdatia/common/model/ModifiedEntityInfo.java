/*
 * Carries a pending item count and pending size mapped from the pending_count and pending_size
 * columns; its entity annotation gives an empty table name.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;

@DataEntity(DbName = "")
public class ModifiedEntityInfo {
	@DataField(DbName = "pending_count")
	public int pending_count;

	@DataField(DbName = "pending_size")
	public int pending_size;

	@Override
	public String toString() {
		return String.format("pending_count: %d, pending_size: %d", this.pending_count, this.pending_size);
	}

}
