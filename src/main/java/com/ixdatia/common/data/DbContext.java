package com.ixdatia.common.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the database being upgraded, so DAO calls made during an upgrade use it instead of
 * opening the database again.
 */
public class DbContext {
	private static SQLiteDatabase db;

	public static SQLiteDatabase getDb() {
		return db;
	}

	public static void open(SQLiteDatabase database) {
		// One static slot: a later open replaces the held database.
		db = database;
	}

	// only drops the reference; the database belongs to the caller
	public static void close() {
		db = null;
	}
}
