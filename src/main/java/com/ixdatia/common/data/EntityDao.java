package com.ixdatia.common.data;

import android.database.Cursor;

import com.ixdatia.common.model.Entity;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;

import java.util.UUID;

/**
 * Stores entities as they come from the server, whatever their kind.
 */
public class EntityDao extends Dao {

	/**
	 * A deleted entity is removed; any other is inserted or updated, by whether its id is stored.
	 */
	public static void applyToDb(Entity entity) throws Throwable {
		String table = tableName(entity.getClass());
		// Here the row is removed outright, not just flagged as Dao.markDeleted does.
		if (entity.isDeleted()) {
			deleteFromDb(entity);
		} else if (exists(table, entity.getID())) {
			getDbHelper().update(table, entity.getID(), entity);
		} else {
			getDbHelper().insert(table, entity);
		}
	}

	public static void deleteFromDb(Entity entity) throws Throwable {
		getWritableDb().delete(tableName(entity.getClass()), "id = ?", new String[] { entity.getID().toString() });
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static UtcDate getEntityModifiedDate(Class<?> cls, UUID id) throws Throwable {
		UtcDate date = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDb().rawQuery(String.format("SELECT modifiedUTCDate FROM %s WHERE id = ?", tableName(cls)),
					new String[] { id.toString() });
			// A NULL column also reads as null, the same as a missing row.
			if (cursor.moveToNext() && !cursor.isNull(0))
				date = TimeHelper.dbStringToUtcDate(cursor.getString(0));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return date;
	}

	private static boolean exists(String table, UUID id) throws Throwable {
		Cursor cursor = null;
		try {
			cursor = getReadableDb().rawQuery(String.format("SELECT id FROM %s WHERE id = ?", table),
					new String[] { id.toString() });
			// The finally block still closes the cursor although the result is returned from
			// inside the try.
			return cursor.moveToNext();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
