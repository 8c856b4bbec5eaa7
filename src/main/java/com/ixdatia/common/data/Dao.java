package com.ixdatia.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdatia.common.App;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Static base of the DAOs: loads and saves entities through the app's DatabaseHelper, the table
 * taken from the entity's descriptor. Rows are only marked deleted, never removed.
 */
public class Dao {
	// items a basic account may store per kind
	private static final int MAX_ITEM_COUNT = 50;

	protected static DatabaseHelper getDbHelper() {
		return App.instance().getDatabaseHelper();
	}

	protected static <T> ArrayList<T> loadAll(Class<T> cls, String where, String order) throws Throwable {
		// An empty or null order passes no ORDER BY columns at all.
		String[] order_columns = StringUtils.isNotEmpty(order) ? new String[] { order } : null;
		ArrayList<T> list = getDbHelper().loadAll(cls, tableName(cls), where, order_columns);
		// Loaded entities count as existing, so a later save updates them instead of inserting a
		// second row.
		setLoaded(list);
		return list;
	}

	protected static <T> ArrayList<T> loadAllQuery(Class<T> cls, String sql) throws Throwable {
		ArrayList<T> list = getDbHelper().loadQuery(cls, sql);
		setLoaded(list);
		return list;
	}

	protected static <T> T loadById(Class<T> cls, UUID id) throws Throwable {
		T obj = getDbHelper().loadById(cls, tableName(cls), id);
		// Same rule as setLoaded for one object; a null result passes through, since instanceof is
		// false for null.
		if (obj instanceof Entity)
			((Entity)obj).setIsNew(false);
		return obj;
	}

	protected static <T> T executeScalar(Class<T> cls, String sql) throws Throwable {
		return getDbHelper().executeScalar(cls, sql);
	}

	protected static void executeNonQuery(String sql) throws Throwable {
		getDbHelper().executeNonQuery(sql);
	}

	/**
	 * A new entity is inserted and is existing from then on; an existing one is updated by id.
	 */
	protected static void save(Entity entity) throws Throwable {
		String table = tableName(entity.getClass());
		// setIsNew(false) comes after the insert, so an insert that throws leaves the entity new
		// and a retry inserts again.
		if (entity.getIsNew()) {
			getDbHelper().insert(table, entity);
			entity.setIsNew(false);
		} else {
			getDbHelper().update(table, entity.getID(), entity);
		}
	}

	protected static void markDeleted(Class<?> cls, UUID id) throws Throwable {
		markDeletedWhere(cls, "id = ?", new String[] { id.toString() });
	}

	protected static void markAllDeleted(Class<?> cls) throws Throwable {
		// A null where makes the update hit every row of the table, including rows already
		// deleted.
		markDeletedWhere(cls, null, null);
	}

	/**
	 * Sets isDeleted and stamps modifiedUTCDate on the rows matching where, so they count as
	 * modified for the sync.
	 */
	static void markDeletedWhere(Class<?> cls, String where, String[] where_args) throws Throwable {
		ContentValues values = new ContentValues();
		values.put("isDeleted", 1);
		// One timestamp is taken per call and shared by all rows it marks.
		values.put("modifiedUTCDate", TimeHelper.formatDate(new UtcDate()));
		getWritableDb().update(tableName(cls), values, where, where_args);
	}

	/**
	 * Appends the distinct non-blank values of column (rows not deleted, ordered by order_column)
	 * that the list does not hold yet; errors leave the list as it is.
	 */
	protected static void populateStringListFromDB(Class<?> cls, ArrayList<String> list, String column, String order_column) {
		String sql = String.format("SELECT %s FROM %s WHERE isDeleted = 0 ORDER BY %s", column, tableName(cls), order_column);
		Cursor cursor = null;
		try {
			cursor = getReadableDb().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String value = cursor.getString(0);
				// The first occurrence keeps its place, so new values follow order_column after
				// whatever the list already held.
				if (StringUtils.isNotBlank(value) && !list.contains(value))
					list.add(value);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Throws, with the message to show, when a basic account already stores the maximum count.
	 */
	public static void checkMaxItemCount(int count) throws Throwable {
		// With the limit of 50, a count of 49 passes and 50 throws; accounts that are not
		// effectively basic are never limited.
		if (App.instance().getAccount().isEffectiveBasic() && count >= getMaxItemCount())
			throw new AppException(Utils.format(R.string.max_items_count_message_1, getMaxItemCount()));
	}

	public static int getMaxItemCount() {
		return MAX_ITEM_COUNT;
	}

	static String tableName(Class<?> cls) {
		return EntityDescriptor.get(cls).tableName();
	}

	// the database being upgraded, if any, like DatabaseHelper does
	static SQLiteDatabase getWritableDb() {
		// A database set in DbContext is reused instead of opening one through the helper.
		SQLiteDatabase db = DbContext.getDb();
		if (db == null)
			db = getDbHelper().getWritableDatabase();
		return db;
	}

	static SQLiteDatabase getReadableDb() {
		// Same rule as getWritableDb.
		SQLiteDatabase db = DbContext.getDb();
		if (db == null)
			db = getDbHelper().getReadableDatabase();
		return db;
	}

	/**
	 * Rows that are not Entity objects pass through unchanged.
	 */
	private static <T> void setLoaded(ArrayList<T> list) {
		for (T obj : list) {
			if (obj instanceof Entity)
				((Entity)obj).setIsNew(false);
		}
	}
}
