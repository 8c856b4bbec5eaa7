/*
 * Maps SQLite tables to model objects by reflection and keeps the schema at the current version. A
 * new database is built from the create_db script. Older ones run each raw "upd_<n>" script above
 * their stored version in ascending order; init() then probes table columns and reruns single
 * scripts whose marker column or table is missing. Versions 18 and 20 also turn legacy picture
 * paths into MediaItemInfo rows. The data methods use DbContext's database when set, else the
 * helper's own, and convert fields through EntityDescriptor with getContentValues and
 * getCursorValue. Backup and restore copy the database file to and from external storage after
 * closing the helper.
 */
package com.ixdatia.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.services.SyncClientService;
import com.ixdatia.common.utils.BytesArray;
import com.ixdatia.common.utils.ResourcesUtils;
import com.ixdatia.common.utils.SyncHelper;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.hunting.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "DatabaseHelper";

	/**
	 * Raising this makes onUpgrade and init() run every upd_<n> script with n above the stored
	 * version and at most this value, so a new upd_<n> script needs this to be at least n.
	 */
	private static final int DATABASE_VERSION = 23;
	private static final String DATABASE_NAME = "IxdaTiaDB";

	/**
	 * Replaced in the constructor by the context's real database path, and read by backupDatabase
	 * and restoreDatabase as the file to copy; being static, the most recently constructed helper
	 * sets it.
	 */
	public static String DB_PATH = "/data/data/com.ixdatia.hunting/databases/" + DATABASE_NAME;

	/**
	 * getUpgradeResourceIdList treats raw resources with this prefix as upgrade scripts; the rest
	 * of the name must parse as an integer, or Integer.parseInt throws out of that method.
	 */
	private static final String UPD_PREFIX = "upd_";

	/**
	 * Used to read the raw SQL scripts.
	 */
	private Context context = null;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	
    	this.context = context;
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getPath();
	}

	/**
	 * Repairs the schema outside the open-helper callbacks: it first runs the versioned upgrade if
	 * the stored version is behind, then checks marker columns and tables and reruns the matching
	 * script with SQL errors ignored. Column lists are read once before any script runs, so later
	 * checks see the schema as it was before this repair.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public void init() {
    	Log.d(TAG, "init()");
    	
    	// The database already held by DbContext is preferred so work joins the caller's
    	// connection; only otherwise does the helper open one, which may first trigger onCreate or
    	// onUpgrade. Most methods below use the same fallback.
    	SQLiteDatabase db = DbContext.getDb();
		if (db == null) 
    		db = getWritableDatabase();
		
		int db_version = db.getVersion();
		Log.d(TAG, "db_version:" + db_version);
		// A database opened by the helper itself has already been upgraded and stamped, so this
		// branch only acts on a connection supplied through DbContext.
		if (db_version < DATABASE_VERSION) {
			Log.d(TAG, "upgradeDatabase() from init()");
			upgradeDatabase(db, db_version, DATABASE_VERSION);
			db.setVersion(DATABASE_VERSION);
		}

	    // getColumns returns null when the query fails, as for a missing table; the checks below
	    // read null as "table not there yet".
	    List<String> record_columns = getColumns(EntityDescriptor.get(RecordInfo.class));
		List<String> tag_columns = getColumns(EntityDescriptor.get(TagInfo.class));
		List<String> gallery_columns = getColumns(EntityDescriptor.get(GalleryInfo.class));
		List<String> track_columns = getColumns(EntityDescriptor.get(TrackInfo.class));
		List<String> media_item_columns = getColumns(EntityDescriptor.get(MediaItemInfo.class));
		List<String> ammo_columns = getColumns(EntityDescriptor.get(AmmoInfo.class));

		// The tag column list is reread after upd_8 because checkUpdate15 calls contains on it
		// with no null check.
		if (tag_columns == null) {
			upgrade_8_fix();
			tag_columns = getColumns(EntityDescriptor.get(TagInfo.class));
		}

		// Each check looks for one column its script adds; for example, a record table without
		// "sex" makes upd_12 run with SQL errors ignored, so statements that already applied fail
		// silently and the rest still commit.
		if (!checkUpdate12(record_columns)) {
			executeScript(R.raw.upd_12, true);
		}
		
		if (!checkUpdate13(record_columns)) {
			executeScript(R.raw.upd_13, true);
		}

        if (gallery_columns == null) {
            executeScript(R.raw.upd_14, true);
        }

		if (!checkUpdate15(tag_columns)) {
			executeScript(R.raw.upd_15, true);
		}

        if (track_columns == null) {
            executeScript(R.raw.upd_17, true);
        }

        // The media item table is filled from legacy tag pictures right after it is created.
        if (media_item_columns == null) {
            executeScript(R.raw.upd_18, true);
            upgrade_18(db);
        }

		if (!checkUpdate19(ammo_columns)) {
			executeScript(R.raw.upd_19, true);
		}

		// The upd_20 script is followed by migrating record, weapon and gallery pictures into
		// media items.
		if (!checkUpdate20(ammo_columns)) {
			executeScript(R.raw.upd_20, true);
            upgrade_20(db);
		}

		if (!checkUpdate21(record_columns)) {
			executeScript(R.raw.upd_21, true);
		}

		if (!checkUpdate23(record_columns)) {
			executeScript(R.raw.upd_23, true);
		}
	}

	/**
	 * Builds the schema from the create_db script with errors not ignored, so the first failing
	 * statement rolls back the script's transaction; the error is logged and rethrown, making the
	 * open fail instead of keeping a partial schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
    	Log.d(TAG, "onCreate()");
    	
	    String sql = ResourcesUtils.readText(context, R.raw.create_db);
	    try {
			execSql(db, sql, false);
		} catch (Throwable ex) {
            AppExceptionHandler.logError(ex, "onCreate()");
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is below DATABASE_VERSION; shares the
	 * loop that init() uses.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.d(TAG, "onUpgrade(), oldVersion:" + oldVersion + ", newVersion:" + newVersion);
    	
    	upgradeDatabase(db, oldVersion, newVersion);
}	
	/**
	 * Runs each script in its own transaction with SQL errors not ignored. A failing script is
	 * rolled back and logged, then the loop moves on, so one bad version does not stop later ones.
	 * For example, from version 16 to 23 it runs the upd_ scripts numbered 17 through 23 that
	 * exist, in that order.
	 */
	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		SortedMap<Integer, Integer> sm = getUpgradeResourceIdList(oldVersion, newVersion);
        Set<?> s = sm.entrySet();
        Iterator<?> i = s.iterator();
        while (i.hasNext()) {
          @SuppressWarnings("rawtypes")
		  Map.Entry m = (Map.Entry)i.next();
          int upg_version = (Integer)m.getKey();
          int upg_res_id = (Integer)m.getValue();
          
		  try {
		    String sql = ResourcesUtils.readText(context, upg_res_id);
		    execSql(db, sql, false);
		    
		    // These two versions need Java-side work after their SQL, converting stored file paths
		    // into media item rows.
		    if (upg_version == 18) {
			    upgrade_18(db);
		    } else if (upg_version == 20) {
			    upgrade_20(db);
		    } 
			// Reached only when the script and any migration above did not throw.
			SyncHelper.addPendingSyncAll();
		  } catch (Throwable ex) {
		      ex.printStackTrace();
		      // Failures of version 15 are only printed, not reported through AppExceptionHandler.
		      if (upg_version != 15) {
                  AppExceptionHandler.logError(ex, "upgradeDatabase(); v:" + upg_version);
              }
		  }
        }
	}
	
	/**
	 * Reruns upd_8 in one transaction with SQL errors ignored; any other failure is only printed.
	 */
	@SuppressWarnings("unused")
	public void upgrade_8_fix() {
    	SQLiteDatabase db = DbContext.getDb();
		if (db == null) 
	    	db = getWritableDatabase();

		String sql_upd = ResourcesUtils.readText(context, R.raw.upd_8);
		try {
			execSql(db, sql_upd, true);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reruns upd_10 the same way as upgrade_8_fix.
	 */
	@SuppressWarnings("unused")
	public void upgrade_10_fix() {
    	SQLiteDatabase db = DbContext.getDb();
		if (db == null) 
	    	db = getWritableDatabase();
		
		String sql_upd = ResourcesUtils.readText(context, R.raw.upd_10);
		try {
			execSql(db, sql_upd, true);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits upd_11 on ';' before calling execSql, so each statement gets its own transaction and
	 * a failure in one cannot roll back the others.
	 */
	@SuppressWarnings("unused")
	public void upgrade_11_fix() {
    	SQLiteDatabase db = DbContext.getDb();
		if (db == null) 
	    	db = getWritableDatabase();
		
		String[] commands = StringUtils.split(ResourcesUtils.readText(context, R.raw.upd_11), ';');
		for (String command : commands) {
			try {
			    execSql(db, command, true);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reruns upd_13 statement by statement, as upgrade_11_fix does for upd_11.
	 */
	@SuppressWarnings("unused")
	public void upgrade_13_fix() {
    	SQLiteDatabase db = DbContext.getDb();
		if (db == null) 
	    	db = getWritableDatabase();
		
		String[] commands = StringUtils.split(ResourcesUtils.readText(context, R.raw.upd_13), ';');
		for (String command : commands) {
			try {
			    execSql(db, command, true);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Puts db into DbContext while the migration runs, so this helper's methods use it through
	 * DbContext.getDb() instead of opening the database again; the finally clause closes the
	 * context even when the migration throws.
	 */
	public void upgrade_18(SQLiteDatabase db) {
        try {
			DbContext.open(db);
            upgrade_18_inner();
		} finally {
			DbContext.close();
		}
    }

    public void upgrade_20(SQLiteDatabase db) {
        try {
			DbContext.open(db);
            upgrade_20_inner();
		} finally {
			DbContext.close();
		}
    }

    /**
     * For every tag, each non-blank legacy picture path becomes a media item whose id goes into
     * the matching slot, and the tag is saved after each slot. When no media item can be made, the
     * slot is set to null and still saved. An error on one tag is logged and the loop continues;
     * an error loading the list ends the migration and is also only logged.
     */
    private void upgrade_18_inner() {
        Log.d(TAG, "upgrade_18_inner()");

        try {
            ArrayList<TagInfo> tags = TagDao.getAllTags(true, true, null);
            for (TagInfo tag : tags) {
                try {
                    if (StringUtils.isNotBlank(tag.pictureFile_legacy)) {
                        tag.media_item0_id = upgrade_generateMediaItem(tag.pictureFile_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.TAG, true);
                        TagDao.saveTag(tag);
                    }

                    if (StringUtils.isNotBlank(tag.pictureFile1_legacy)) {
                        tag.media_item1_id = upgrade_generateMediaItem(tag.pictureFile1_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.TAG, true);
                        TagDao.saveTag(tag);
                    }

                    if (StringUtils.isNotBlank(tag.pictureFile2_legacy)) {
                        tag.media_item2_id = upgrade_generateMediaItem(tag.pictureFile2_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.TAG, true);
                        TagDao.saveTag(tag);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    AppExceptionHandler.logError(ex, "upgrade_18() inner");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppExceptionHandler.logError(ex, "upgrade_18()");
        }
    }

    /**
     * Migrates records, weapons and gallery items in three separate try blocks, so a failure
     * loading one list does not skip the others. Only records get sync dates; gallery items keep
     * their own legacy media type instead of the picture type.
     */
    private void upgrade_20_inner() {
        Log.d(TAG, "upgrade_20_inner()");

        try {
			ArrayList<RecordInfo> records = RecordDao.getAllRecords(null, null, true, null);
			for (RecordInfo record : records) {
                try {
                    if (StringUtils.isNotBlank(record.picture_file_legacy)) {
                        record.media_item0_id = upgrade_generateMediaItem(record.picture_file_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.RECORD, true);
                        RecordDao.saveRecord(record);
                    }

                    if (StringUtils.isNotBlank(record.picture_file1_legacy)) {
                        record.media_item1_id = upgrade_generateMediaItem(record.picture_file1_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.RECORD, true);
                        RecordDao.saveRecord(record);
                    }

                    if (StringUtils.isNotBlank(record.picture_file2_legacy)) {
                        record.media_item2_id = upgrade_generateMediaItem(record.picture_file2_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.RECORD, true);
                        RecordDao.saveRecord(record);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    AppExceptionHandler.logError(ex, "upgrade_20_inner():record: ");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppExceptionHandler.logError(ex, "upgrade_20_inner():records: ");
        }

        try {
            ArrayList<WeaponInfo> weapons = WeaponDao.getAllWeapons(true);
            for (WeaponInfo weapon : weapons) {
                try {
                    if (StringUtils.isNotBlank(weapon.picture_file_legacy)) {
                        weapon.media_item0_id = upgrade_generateMediaItem(weapon.picture_file_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.WEAPON, false);
                        WeaponDao.saveWeapon(weapon);
                    }

                    if (StringUtils.isNotBlank(weapon.picture_file1_legacy)) {
                        weapon.media_item1_id = upgrade_generateMediaItem(weapon.picture_file1_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.WEAPON, false);
                        WeaponDao.saveWeapon(weapon);
                    }

                    if (StringUtils.isNotBlank(weapon.picture_file2_legacy)) {
                        weapon.media_item2_id = upgrade_generateMediaItem(weapon.picture_file2_legacy, MediaType.MEDIA_TYPE_PICTURE, MediaItemOwner.WEAPON, false);
                        WeaponDao.saveWeapon(weapon);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    AppExceptionHandler.logError(ex, "upgrade_20_inner():weapon: ");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppExceptionHandler.logError(ex, "upgrade_20_inner():weapons: ");
        }

        try {
            ArrayList<GalleryInfo> gallery_items = GalleryDao.getAllItems(true);
            for (GalleryInfo item : gallery_items) {
                try {
                    if (StringUtils.isNotBlank(item.mediaFile_legacy)) {
                        item.media_item_id = upgrade_generateMediaItem(item.mediaFile_legacy, item.mediaType_legacy, MediaItemOwner.GALLERY, false);
                        GalleryDao.saveItem(item);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    AppExceptionHandler.logError(ex, "upgrade_20_inner():gallery_item: ");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            AppExceptionHandler.logError(ex, "upgrade_20_inner():gallery_items: ");
        }
	}

    /**
     * Returns null when the string is not a Uri, has no real file path, or has no ID in its file
     * name. If EntityDao already reports a modified date for that ID, the ID is returned without
     * writing, so running a migration twice adds no duplicate row. Otherwise a row is saved with
     * the file's last-modified time and its length narrowed to int.
     */
    private UUID upgrade_generateMediaItem(String media_file, int media_type, int owner, boolean set_sync_dates) throws Throwable {
        Log.d(TAG, "upgrade_generateMediaItem()");

        UUID media_item_id = null;

        Uri uri = Utils.stringToUri(media_file);
        if (uri != null) {
            String file_path = MediaType.getRealPathFromUri(uri);
            if (StringUtils.isNotEmpty(file_path)) {
                media_item_id = Utils.getFileNameID(media_file);
                if (media_item_id != null) {
                    UtcDate _date = EntityDao.getEntityModifiedDate(MediaItemInfo.class, media_item_id);
                    if (_date == null) {
                        File _file = new File(file_path);
                        UtcDate modified_date = new UtcDate(_file.lastModified());
                        long file_size = _file.length();

                        MediaItemInfo media_item = new MediaItemInfo();
                        media_item.id = media_item_id;
                        media_item.modified_date = modified_date;
                        media_item.owner = owner;
                        media_item.size = (int)file_size;
                        media_item.media_type = media_type;
                        media_item.media_file = media_file;
                        MediaItemDao.save(media_item);
                        // Both sync dates are set to the file's own modification time.
                        if (set_sync_dates) {
                            SyncClientService sync_client = App.instance().getSyncClient();
                            sync_client.updateSyncDates(media_item, modified_date, modified_date);
                        }
                        media_item_id = media_item.id;
                    }
                }
            }
        }

        return media_item_id;
    }

    /**
     * Each checkUpdateN returns true when the column its script adds already exists. Checks 12, 13
     * and 15 expect a non-null list; checks 19 to 23 treat a missing table as "not applied".
     */
    private boolean checkUpdate12(List<String> record_columns) {
		return record_columns.contains("sex");
	}

	private boolean checkUpdate13(List<String> record_columns) {
		return record_columns.contains("distance");
	}

	private boolean checkUpdate15(List<String> tag_columns) {
		return tag_columns.contains("groupOnly");
	}

    private boolean checkUpdate19(List<String> ammo_columns) {
        return ammo_columns != null && ammo_columns.contains("quantity");
    }

    private boolean checkUpdate20(List<String> ammo_columns) {
        return ammo_columns != null && ammo_columns.contains("isDeleted");
    }

    private boolean checkUpdate21(List<String> record_columns) {
        return record_columns != null && record_columns.contains("ammoQuantity");
    }

    private boolean checkUpdate23(List<String> record_columns) {
        return record_columns != null && record_columns.contains("visibility");
    }

	/**
	 * Selecting at most one row is enough, because a cursor reports its column names even when the
	 * table is empty. Any exception, such as a missing table, is printed and null is returned.
	 */
	public List<String> getColumns(EntityDescriptor entity_desc) {
        List<String> columns = null;
        
        Cursor cursor = null;
        try {
			SQLiteDatabase db = DbContext.getDb();
			if (db == null) 
		    	db = getReadableDatabase();
			cursor = db.rawQuery("select * from " + entity_desc.tableName() + " limit 1", null);
			if (cursor != null) {
				columns = new  ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return columns;
	}

    /**
     * Reads a raw script and runs it through executeSql.
     */
    private void executeScript(int script_id, boolean ignore_sql_errors) {
		String sql = ResourcesUtils.readText(context, script_id);
		executeSql(sql, ignore_sql_errors);
    }

    /**
     * Picks the database itself and turns any failure into a RuntimeException after logging. When
     * ignore_sql_errors is true, only failures other than a statement's SQLException get this far.
     */
    private void executeSql(String sql, boolean ignore_sql_errors) {
        SQLiteDatabase db = DbContext.getDb();
    	if (db == null) 
        	db = getWritableDatabase();

	    try {
			execSql(db, sql, ignore_sql_errors);
		} catch (Throwable ex) {
            AppExceptionHandler.logError(ex, "executeSql:" + sql);
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
    }

	/**
	 * Returns one map per row, keyed by column name. classes is indexed by cursor column position,
	 * so it needs one entry per returned column in the same order. For example, columns
	 * {"id","name"} with classes {UUID.class, String.class} gives maps like {id=<UUID>,
	 * name=<String>}. The where text takes no bound arguments.
	 */
	public ArrayList<HashMap<String, Object>> select(String table, String[] columns, Class<?>[] classes, String where, String order) throws Throwable {
    	Log.d(TAG, "select(), table:" + table + ", columns:" + StringUtils.join(columns) + ", where:" + where + ", order:" + order);

        SQLiteDatabase db = DbContext.getDb();
        if (db == null)
            db = getReadableDatabase();

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
        Cursor cursor = null;
        try {
        	cursor = db.query(table, columns, where, null, null, null, order);
        	if (cursor != null) {
        		String[] cursor_columns = cursor.getColumnNames();
        		while (cursor.moveToNext()){
        			HashMap<String, Object> values = new HashMap<String, Object>();
        			for (int i = 0; i < cursor_columns.length; i++) {
        				String column = cursor_columns[i];
        				values.put(column, getCursorValue(cursor, i, classes[i]));
        			}
        			list.add(values);
        		}
        	}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }

        return list;
    }

    /**
     * Builds the SQL text directly. For example, where "isDeleted=0" and order {"name","date"} on
     * table t gives "SELECT * FROM t WHERE isDeleted=0 ORDER BY name, date". An empty where or
     * order array leaves out that clause.
     */
    public <T> ArrayList<T> loadAll(Class<T> cls, String table, String where, String[] order_columns) throws Throwable {
    	StringBuilder query = new StringBuilder();
        query.append(String.format("SELECT * FROM %s", table));
        
        if (StringUtils.isNotEmpty(where)) {
        	query.append(String.format(" WHERE %s", where));
        }
        
        if (order_columns != null && order_columns.length > 0) {
            query.append(" ORDER BY ");

            for (int i = 0; i < order_columns.length; i++) {
            	if (i > 0) {
                    query.append(", ");
                }
            	query.append(order_columns[i]);
            }
        }
    	
        return loadQuery(cls, query.toString());
    }
    
    /**
     * Compares the id column with the UUID's text form and returns the first row, or null when
     * nothing matches.
     */
    public <T> T loadById(Class<T> cls, String table, UUID id) throws Throwable {
        ArrayList<T> res = loadQuery(cls, "" + String.format("SELECT * FROM %s WHERE id='%s'", table, id));
        return (res.size() == 0) ? null : res.get(0);
    }

    /**
     * Each row becomes a new instance built with cls's no-argument constructor and filled by
     * populate; columns with no mapped field are ignored.
     */
    public <T> ArrayList<T> loadQuery(Class<T> cls, String query) throws Throwable {
    	Log.d(TAG, query);

        SQLiteDatabase db = DbContext.getDb();
        if (db == null)
            db = getReadableDatabase();

        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
        	cursor = db.rawQuery(query, null);
        	if (cursor != null) {
    			while (cursor.moveToNext()){
    				T obj = cls.newInstance();
    				populate(obj, cursor);
    				list.add(obj);
    			}
    		}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }

        return list;
    }

    /**
     * Returns the first column of the first row, converted by getCursorValue to cls, or null when
     * the query returns no rows.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeScalar(Class<T> cls, String query) throws Throwable {
    	Log.d(TAG, query);

        SQLiteDatabase db = DbContext.getDb();
        if (db == null)
            db = getReadableDatabase();

        Cursor cursor = null;
        try {
        	cursor = db.rawQuery(query, null);
        	if (cursor != null && cursor.moveToNext()) {
        		return (T)getCursorValue(cursor, 0, cls);
    		}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }

        return null;
    }

    /**
     * Runs a single statement as given, with no splitting on ';' and no transaction of its own.
     */
    public void executeNonQuery(String query) throws Throwable {
    	Log.d(TAG, query);

        SQLiteDatabase db = DbContext.getDb();
        if (db == null) {
    		db = getWritableDatabase();
        }
        db.execSQL(query);
    }

	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteAll(String table) {
		SQLiteDatabase db = DbContext.getDb();
    	if (db == null) 
        	db = getWritableDatabase();
    	
		db.delete(table, null, null);
	}
	
	/**
	 * True when at least one row was removed.
	 */
	public boolean delete(String table, String where) {
		SQLiteDatabase db = DbContext.getDb();
    	if (db == null) 
        	db = getWritableDatabase();
    	
		int res = db.delete(table, where, null);
		return (res > 0);
	}

	/**
	 * Matches the id's text form, as loadById does.
	 */
	public boolean delete(String table, UUID id) {
		return delete(table, String.format("id = '%s'", id));
	}

	/**
	 * Writes every mapped field except id into the row whose id matches, with id bound as an
	 * argument; returns true when a row changed.
	 */
	@SuppressWarnings("unused")
	public boolean update(String table, UUID id, Object obj) throws Throwable {
		SQLiteDatabase db = DbContext.getDb();
    	if (db == null) 
        	db = getReadableDatabase();
    	
    	int res = db.update(table, getContentValues(obj, false), "id=?",
    			new String[] { id.toString() });
    	
    	return (res > 0);
    }

	/**
	 * Writes every mapped field, including id; insertOrThrow raises SQLException on failure, such
	 * as a constraint violation.
	 */
	public void insert(String table, Object obj) throws Throwable {
		SQLiteDatabase db = DbContext.getDb();
    	if (db == null) 
        	db = getWritableDatabase();
    	
    	db.insertOrThrow(table, null, getContentValues(obj, true));
    }

	/**
	 * Splits on every ';', so a script must not use ';' inside a literal or a statement body.
	 * Blank pieces are skipped, so "A; ;B" runs A and B. With ignore_sql_errors false, the first
	 * failure skips setTransactionSuccessful and endTransaction rolls back every statement of the
	 * script.
	 */
	private void execSql(SQLiteDatabase db, String sql, boolean ignore_sql_errors) throws Throwable {
	    String[] sql_cmds = sql.split(";");
	    db.beginTransaction();
	    
	    try {
		    for (String cmd : sql_cmds) {
		    	String exec_cmd = cmd.trim();
	    		if (StringUtils.isNotEmpty(exec_cmd)) {
				    try {
		    			db.execSQL(exec_cmd);
	    			} catch (SQLException sql_ex) {
	    				if (!ignore_sql_errors) {
						    throw sql_ex;
	    				}
	    			}
	    		}
		    }
		    db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	}
	
	// Collects "upd_<version>" raw resources for versions in (old_version, new_version]
	private SortedMap<Integer, Integer> getUpgradeResourceIdList(int old_version, int new_version) {
		TreeMap<Integer, Integer> updates = new TreeMap<Integer, Integer>();
		// Every static field of R.raw holds an int resource id, read with getInt(null).
		Field[] raw_resources = R.raw.class.getFields();
	    for (Field field : raw_resources) {
	      String res_name = field.getName();
	      if (res_name.startsWith(UPD_PREFIX)) {
	    	  int version = Integer.parseInt(res_name.substring(UPD_PREFIX.length()));
	    	  try {
				updates.put(version, field.getInt(null));
			} catch (Throwable ex) {
                AppExceptionHandler.logError(ex, "getUpgradeResourceIdList()");
				ex.printStackTrace();
			}
	      }
	    }
	    
	    // For example, old 20 and new 23 give subMap(21, 24), the keys 21 to 23 that exist. Equal
	    // versions give an empty map; old above new makes subMap throw IllegalArgumentException.
	    return updates.subMap(old_version + 1, new_version + 1);
	}

	/**
	 * Mirrors getCursorValue: null fields become SQL NULL, UUIDs text, Date and UtcDate strings
	 * from TimeHelper, BytesArray a blob. Any other field type throws.
	 */
	@SuppressWarnings("rawtypes")
	private ContentValues getContentValues(Object obj, boolean include_id) throws Throwable {
		ContentValues values = new ContentValues();
		
		Set<Map.Entry<Field, FieldDescriptor>> set = EntityDescriptor.get(obj.getClass()).entrySet();
		for (Map.Entry<Field, FieldDescriptor> entry : set) {
			Field field = entry.getKey();
			FieldDescriptor data_field = entry.getValue();
			String field_name = data_field.db_name;
			
			// Keeps the column unless include_id is false and its name is exactly "id", so update
			// never rewrites the key.
			if (!(!include_id && field_name.compareTo("id") == 0)) {
    			Object field_value = field.get(obj);
    			Class cls = field.getType();
    			if (field_value == null) {
    				values.putNull(field_name);
    			} else {
    				if (cls == UUID.class) {
		    			values.put(field_name, field_value.toString());
    				} else if (cls == Date.class) {
    					Date date = (Date)field_value;
	    				values.put(field_name, TimeHelper.dbDateToString(date));
    				} else if (cls == UtcDate.class) {
                        UtcDate utc_date = (UtcDate)field_value;
	    				values.put(field_name, TimeHelper.formatDate(utc_date));
    				} else if (cls == Boolean.class || cls == boolean.class) {
	    				values.put(field_name, (Boolean)field_value);
    				} else if (cls == Byte.class || cls == byte.class) {
		    			values.put(field_name, (Byte)field_value);
	    			} else if (cls == Double.class || cls == double.class) {
		    			values.put(field_name, (Double)field_value);
	    			} else if (cls == Float.class || cls == float.class) {
		    			values.put(field_name, (Float)field_value);
		    		} else if (cls == Integer.class || cls == int.class) {
		    			values.put(field_name, (Integer)field_value);
	    			} else if (cls == Long.class || cls == long.class) {
		    			values.put(field_name, (Long)field_value); 
		    		} else if (cls == Short.class || cls == short.class) {
		    			values.put(field_name, (Short)field_value);
		    		} else if (cls == String.class) {
		    			values.put(field_name, (String)field_value); 
	    			} else if (cls == BytesArray.class) {
		    			values.put(field_name, ((BytesArray)field_value).getBytes()); 
	    			} else {
	    				throw new Exception("Not implemented object class: " + cls.getCanonicalName());
		    		}
    			}
    		}
		}
	
		return values;
	}

	/**
	 * Matches columns by exact db_name; a field whose column is absent or NULL keeps the value the
	 * new instance already had.
	 */
	@SuppressWarnings("rawtypes")
	private void populate(Object obj, Cursor cursor) throws Throwable {
		List<String> columns = Arrays.asList(cursor.getColumnNames());
		
		Set<Map.Entry<Field, FieldDescriptor>> set = EntityDescriptor.get(obj.getClass()).entrySet();
		for (Map.Entry<Field, FieldDescriptor> entry : set) {
			FieldDescriptor data_field = entry.getValue();
			String db_name = data_field.db_name;
			
			int column_idx = columns.indexOf(db_name);
			if (column_idx != -1 && !cursor.isNull(column_idx)) {
				Field field = entry.getKey();
				Class field_class = field.getType();
				
				field.set(obj, getCursorValue(cursor, column_idx, field_class));
			}
		}
	}

	/**
	 * A boolean is true only for a stored 1, so 2 reads as false; bytes are read as short and
	 * narrowed. A date that cannot be parsed becomes the current time instead of failing the load.
	 */
	@SuppressWarnings("rawtypes")
	private Object getCursorValue(Cursor cursor, int clmn_idx, Class cls) throws Throwable {
		Object value;
		
		if (cls == UUID.class) {
			value = UUID.fromString(cursor.getString(clmn_idx));
		} else if (cls == Date.class) {
			String date = cursor.getString(clmn_idx);
			try {
				value =	TimeHelper.dbStringToDate(date);
            } catch(Throwable ex) {
				value =	new Date();
			}
		} else if (cls == UtcDate.class) {
            String utc_date = cursor.getString(clmn_idx);
            try {
                value =	TimeHelper.dbStringToUtcDate(utc_date);
            } catch(Throwable ex) {
                value =	new UtcDate();
            }
		} else if (cls == Boolean.class  || cls == boolean.class) {
			value = (cursor.getShort(clmn_idx) == 1);
		} else if (cls == Byte.class  || cls == byte.class) {
			value = (byte)cursor.getShort(clmn_idx);
		} else if (cls == Double.class  || cls == double.class) {
			value = cursor.getDouble(clmn_idx);
		} else if (cls == Float.class  || cls == float.class) {
			value = cursor.getFloat(clmn_idx);
		} else if (cls == Integer.class  || cls == int.class) {
			value = cursor.getInt(clmn_idx);
		} else if (cls == Long.class  || cls == long.class) {
			value = cursor.getLong(clmn_idx);
		} else if (cls == Short.class  || cls == short.class) {
			value = cursor.getShort(clmn_idx);
		} else if (cls == String.class  ) {
			value = cursor.getString(clmn_idx);
		} else if (cls == BytesArray.class  ) {
			value = new BytesArray(cursor.getBlob(clmn_idx));
		} else {
			throw new Exception("Not implemented object class: " + cls.getCanonicalName());
		} 
		
		return value;
	}
	
	/**
	 * Closes the helper's database before copying, so the copy is not taken while the helper holds
	 * the file open; an existing backup is overwritten.
	 */
	public void backupDatabase() throws Throwable {
		close();
		
		File srcDb = new File(DB_PATH);
		File tgtDb = getBackupPath();
		
		copyFile(new FileInputStream(srcDb), new FileOutputStream(tgtDb));
	}

	/**
	 * Throws before touching the live file when no backup exists. The final open and close lets
	 * SQLiteOpenHelper run onUpgrade on an older restored file right away.
	 */
	public void restoreDatabase() throws Throwable {
		close();

		File srcDb = getBackupPath();
		File tgtDb = new File(DB_PATH);
		
		if (!srcDb.exists()) {
			throw new Exception("Backup database is not found (path:" + srcDb.toString() + ")");
		}

		copyFile(new FileInputStream(srcDb), new FileOutputStream(tgtDb));

		SQLiteDatabase newDb = getWritableDatabase();
		newDb.close();
	}

	/**
	 * Needs external storage in the MEDIA_MOUNTED state, else an IOException; the backup sits in
	 * the storage root under the database's own name.
	 */
	private File getBackupPath() throws IOException{
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted. Current state is " + state);
		}
		
		return new File(Environment.getExternalStorageDirectory(), "IxdaTiaDB");	
	}

	/**
	 * Copies the whole source from position 0 in one transferTo call; the nested finally clauses
	 * close the target channel even when closing the source throws.
	 */
	private void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			fromChannel = fromFile.getChannel();
			toChannel = toFile.getChannel();
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			try {
				if (fromChannel != null)
					fromChannel.close();
			} finally {
				if (toChannel != null)
					toChannel.close();
			}
		}
	}}
