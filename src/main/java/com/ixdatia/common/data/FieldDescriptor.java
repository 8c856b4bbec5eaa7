package com.ixdatia.common.data;

/**
 * Column of one persisted field.
 */
public class FieldDescriptor {
	public String db_name;

	public FieldDescriptor(String db_name) {
		this.db_name = db_name;
	}
}
