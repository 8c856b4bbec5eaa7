/*
 * Supplies the choice lists for record fields, which are animals, sexes, journal types, hunting
 * areas, weapons and ammo, together with the record persistence calls built on the Dao base
 * helpers. Each list starts from string-array resources or from stored WeaponInfo and AmmoInfo
 * names. It is then merged with values already saved in RecordInfo rows through
 * populateStringListFromDB, so names typed by users stay selectable. Animal pictures are found by
 * a dotted key that falls back to shorter prefixes. Deletion goes through marking the record and
 * the media items it holds.
 */
package com.ixdatia.common.data;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.MediaItemByID;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class RecordDao extends Dao {

	static public final String TAG = "RecordDao";
	
	/**
	 * Field names passed to the Dao helpers: the record time, the type column named result and the
	 * animal column named target; getAllRecords treats FIELD_TIME as its default sort.
	 */
	static public final String FIELD_TIME = "time";
	static public final String FIELD_TYPE = "result";
	static public final String FIELD_ANIMAL = "target";
	
	/**
	 * One animal choice: name is Base/Sub for sub-kinds, image_id falls back to no_picture, and
	 * sil_id keeps 0 unless a sil_ drawable is found for sil_name.
	 */
	static public class AnimalItem {
    	public String name;
    	public int image_id = R.drawable.no_picture;
    	public String sil_name;
    	public int sil_id = 0;
    	
    	public AnimalItem() { 
    	}
    	
    	public AnimalItem(String name) {
    		this.name = name;
    	}
    	
    	@Override
		public String toString() {
    		Context ctx = App.instance().getContext();
    		return String.format("AnimalItem[%s, %s, %s]", name, Utils.getResourceEntryName(ctx, image_id), Utils.getResourceEntryName(ctx, sil_id));
    	}
    }
	
    /**
     * A journal type with its color string; white is kept for types that come only from stored
     * records and have no entry in the colors array.
     */
    static public class JournalTypeItem {
        public String name;
        public String color = Utils.colorToString(Color.WHITE);
        
        public JournalTypeItem() {
        }

        public JournalTypeItem(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
    
    /**
     * Reads three parallel arrays indexed alike, so animal_keys_array and animal_sils_array need
     * at least as many entries as animals_array. Known names are then reordered so animal groups
     * already used in records come first, user-typed names from records are kept, and unused known
     * names follow; each name is finally mapped to its AnimalItem or to a bare one with the
     * default picture.
     */
    static public ArrayList<AnimalItem> getAnimals() { 
    	Context ctx = App.instance().getContext();
    	String[] animals_array = App.instance().getStringArray(R.array.animals_array);
    	String[] animal_keys_array = App.instance().getStringArray(R.array.animal_keys_array);
    	String[] animal_sils_array = App.instance().getStringArray(R.array.animal_sils_array);
    	HashMap<String, AnimalItem> animals = new HashMap<String, AnimalItem>();
    	ArrayList<String> animal_names = new ArrayList<String>();
    	String animal = "";
    	for ( int i = 0; i < animals_array.length; ++i ) { 
    		String name = animals_array[i];
    		if( !StringUtils.isBlank(name) ) {
    			String key = animal_keys_array[i];
    			// Blank names are skipped without changing the base. A key without a dot starts a
    			// group and becomes the current base, while a dotted key such as deer.roe named
    			// Roe after base Deer becomes Deer/Roe and takes its picture from animal_deer_roe
    			// or a shorter prefix.
    			if( StringUtils.containsNone(key, ".") ) // key without '.' is base key, names like xxx/yyy
    				animal = name;
    			else
    				name = animal + "/" + name; // set base name to sub keys
    			animal_names.add(name);
    			Log.d(TAG, key + "=" + name);
    			
    			AnimalItem ai = new AnimalItem();
    			ai.name = name;
    			ai.image_id = getAnimalDrawableResourceId(key);
    			if( ai.image_id <= 0 )
    				ai.image_id = R.drawable.no_picture;
    			Log.d(TAG, "sil:" + animal_sils_array[i]);
    			ai.sil_name = animal_sils_array[i];
    			ai.sil_id = getAnimalSilDrawableResourceId(ctx, animal_sils_array[i]);
    			Log.d(TAG, "ai.sil_id:" + ai.sil_id);
    			animals.put(name, ai);
    		} 
    	}
    	
    	ArrayList<String> db_animal_names = new ArrayList<String>();
    	populateStringListFromDB(RecordInfo.class, db_animal_names, FIELD_ANIMAL, FIELD_TIME);
    	ArrayList<String> res_animal_names = new ArrayList<String>();
    	for (String db_animal_name : db_animal_names) {
    		if( animal_names.contains(db_animal_name) ) {
    			String base_name = StringUtils.substringBefore(db_animal_name, "/");
    			// find all sub names with this base_name and add them to the list from DB 
    			for (int i = 0; i < animal_names.size(); ++i) {
					String animal_name = animal_names.get(i);
					// Matches by plain prefix, so a known name such as Deer/Roe found in records
					// pulls Deer and every Deer/ entry, in resource order, into the result; each
					// moved name is removed so a later stored value cannot add it twice.
					if( StringUtils.startsWith(animal_name, base_name) ) {
						res_animal_names.add(animal_name);
						// After removal the next element shifts into index i, so i is stepped back
						// to examine it on the next pass.
						animal_names.remove(i);
						--i;
					}
				}
    			
    		} else if( !res_animal_names.contains(db_animal_name) ) // use user's name
    			res_animal_names.add(db_animal_name);
		}
    	// Known names whose group was never used in records are appended in resource order.
    	for (String animal_name : animal_names) { 
    		if( !res_animal_names.contains(animal_name) ) // some names were not in the DB, add them to the end
    			res_animal_names.add(animal_name);
    	}
    	ArrayList<AnimalItem> res = new ArrayList<RecordDao.AnimalItem>();
    	for (String animal_name : res_animal_names) {
    		if( animals.containsKey(animal_name) )
    			res.add(animals.get(animal_name));
    		else
    			res.add(new AnimalItem(animal_name)); // use user's name
		}
    	return res;
    }
    
    static public int getAnimalDrawableResourceId(String animal_key) {
		return getDrawableResourceId("animal_" + animal_key);
	}

	/**
	 * Tries the key with dots turned into underscores, dropping the last dotted part after each
	 * miss: animal_deer.roe.m tries animal_deer_roe_m, then animal_deer_roe, then animal_deer, and
	 * returns 0 when the key with no dot is also not found.
	 */
	static public int getDrawableResourceId(String key) {
		int res_id;
		do { 
			res_id = Utils.getDrawableResourceId(App.instance().getContext(), StringUtils.replace(key, ".", "_"));
			if( res_id > 0 )
				return res_id;
			else {
				int idx = StringUtils.lastIndexOf(key, ".");
				if( idx < 0 )
					break;
				key = StringUtils.substring(key, 0, idx);
			}
		} while(true);
		
		return 0;
	}
	
	/**
	 * Unlike pictures there is no prefix fallback here; the result is whatever the lookup gives
	 * for sil_ plus the key.
	 */
	static public int getAnimalSilDrawableResourceId(Context ctx, String category_key) {
		return Utils.getDrawableResourceId(ctx, "sil_" + category_key);
	}
	
    /**
     * Resource sexes come first, followed by whatever the helper adds from the sex values of
     * stored records.
     */
    static public ArrayList<String> getSexes() { 
    	String[] resources_results = App.instance().getStringArray(R.array.sexes_array);
    	ArrayList<String> results = new ArrayList<String>(Arrays.asList(resources_results));
    	populateStringListFromDB(RecordInfo.class, results, "sex", FIELD_TIME);
    	return results;
    }
    
    /**
     * Builds types from parallel name and color arrays, skipping blank names, then puts stored
     * result values that have no resource entry in front. Each is inserted at index 0, so stored
     * values A then B give B, A, followed by the resource types.
     */
    static public ArrayList<JournalTypeItem> getTypes() { 
    	String[] journal_types_array = App.instance().getStringArray(R.array.journal_types_array);
    	String[] journal_type_colors_array = App.instance().getStringArray(R.array.journal_type_colors_array);
    	
    	HashMap<String, JournalTypeItem> journal_types = new HashMap<String, JournalTypeItem>(); 
    	ArrayList<String> journal_type_names = new ArrayList<String>();
    	for (int i = 0; i < journal_types_array.length; i++) {
			String name = journal_types_array[i];
			if( StringUtils.isBlank(name) )
				continue;
			JournalTypeItem jti = new JournalTypeItem(name);
			jti.color = journal_type_colors_array[i];
			journal_types.put(name, jti);
			journal_type_names.add(name);
		}
    	
    	ArrayList<String> db_journal_type_names = new ArrayList<String>();
    	populateStringListFromDB(RecordInfo.class, db_journal_type_names, FIELD_TYPE, FIELD_TIME);
    	for (String db_journal_type_name : db_journal_type_names) {
			if( !journal_types.containsKey(db_journal_type_name) )
				journal_type_names.add(0, db_journal_type_name);
		}
    	
    	ArrayList<JournalTypeItem> res = new ArrayList<RecordDao.JournalTypeItem>();
    	for (String journal_type_name : journal_type_names) {
    		if( journal_types.containsKey(journal_type_name) )
    			res.add(journal_types.get(journal_type_name));
    		else
    			res.add(new JournalTypeItem(journal_type_name)); // use user's name
		}
    	return res;
    }
    
    static public ArrayList<String> getHuntingAreas() { 
    	ArrayList<String> areas = new ArrayList<String>();
    	populateStringListFromDB(RecordInfo.class, areas, "huntingArea", FIELD_TIME);
    	return areas;
    }
    
    /**
     * Names from the weapon table, ordered by name, come before weapon values found in records;
     * getAmmos builds its list the same way from the ammo table.
     */
    static public ArrayList<String> getWeapons() { 
    	ArrayList<String> weapons = new ArrayList<String>();
    	populateStringListFromDB(WeaponInfo.class, weapons, "name", "name");
    	populateStringListFromDB(RecordInfo.class, weapons, "weapon", FIELD_TIME);
    	return weapons;
    }
    
    static public ArrayList<String> getAmmos() { 
    	ArrayList<String> ammos = new ArrayList<String>();
    	populateStringListFromDB(AmmoInfo.class, ammos, "name", "name");
    	populateStringListFromDB(RecordInfo.class, ammos, "ammo", FIELD_TIME);
    	return ammos;
    }
    
    /**
     * Builds the WHERE text from the optional bounds: from_date is widened to the start of its day
     * and till_date to the end of its day, both inclusive, and deleted rows are excluded unless
     * asked for. With only till_date set and include_deleted false the text is time <= end of that
     * day AND isDeleted = 0; with no bounds and deleted rows included it is empty.
     */
    static public ArrayList<RecordInfo> getAllRecords(Date from_date, Date till_date, boolean include_deleted, String sort_field) throws Throwable {
    	StringBuilder where = new StringBuilder();
    	if( from_date != null )
    		where.append(String.format("time >= '%s'", TimeHelper.dbDateToString(TimeHelper.getBeginOfDay(from_date))));
    	if( till_date != null ) {
    		if( where.length() > 0 )
    			where.append(" AND ");
    		where.append(String.format("time <= '%s'", TimeHelper.dbDateToString(TimeHelper.getEndOfDay(till_date))));
    	}
    	if( !include_deleted ) {
    		if( where.length() > 0 )
    			where.append(" AND ");
    		where.append("isDeleted = 0");
    	}
    	String sort;
    	// An empty sort field or FIELD_TIME gives newest first; any other value is passed
    	// unchanged as the order text.
    	if( StringUtils.isEmpty(sort_field) || StringUtils.equals(sort_field, FIELD_TIME) )
    		sort = FIELD_TIME + " DESC";
    	else
    		sort = sort_field;
    	return loadAll(RecordInfo.class, where.toString(), sort);
    }
    
    static public int getRecordCount() throws Throwable {
    	// Counts rows of the Hit table that are not marked deleted.
    	String query = "SELECT COUNT(*) FROM Hit WHERE isDeleted = 0";
    	return executeScalar(Integer.class, query);
    }
    
    static public void saveRecord(RecordInfo record) throws Throwable {
    	save(record);
    }
    
    // deleting a record from the DB is only allowed during debug
    static public void _deleteRecord(RecordInfo record) throws Throwable {
    	throw new Exception("This method is only for debug purposes");
    }
    
    // mark the record and all its media as deleted
    static public void markRecordDeleted(RecordInfo record) throws Throwable {
		// Each of the three media slots is marked before the record itself.
		MediaItemDao.markMediaItemDeleted(record.media_item0_id);
		MediaItemDao.markMediaItemDeleted(record.media_item1_id);
		MediaItemDao.markMediaItemDeleted(record.media_item2_id);
		markDeleted(RecordInfo.class, record.getID());
    }
    
    // mark all records from the DB as deleted
    static public void markAllRecordsDeleted() throws Throwable {
    	MediaItemDao.markAllMediaItemsDeletedByOwner(MediaItemOwner.RECORD);
    	markAllDeleted(RecordInfo.class);
    }
    
    static public void testRecordsDB() throws Throwable {
    	ArrayList<RecordInfo> list;
    	RecordInfo record;
    	
    	// Takes the count before saving, then expects one more row after the save and the same
    	// count after an update.
    	list = getAllRecords(null, new Date(), true, null);
    	int record_count = list.size();
    	
    	// record saving
    	record = new RecordInfo();
    	record.type = "Miss";
    	record.animal = "Deer";
    	record.location = "Kiev";
    	record.condition = "sun";
    	record.weight = 10;
    	record.wind = "N";
    	saveRecord(record);
		
		// is it exist and ID is not set?
		list = getAllRecords(null, null, true, "time");
		if( record_count != list.size() - 1 )
			throw new Exception("test RecordDB failed (wrong record count after saving new Record)");
		
		// record updating
		record_count = list.size();
		// Sorting by time gives newest first, so the last element is the oldest record, and that
		// one is updated.
		record = list.get(list.size() - 1);
		record.type = "Record";
		record.animal = "Young Deer";
		record.time = new Date();
    	saveRecord(record);
		list = getAllRecords(null, null, false, "target");
		if( record_count != list.size() )
			throw new Exception("test RecordDB failed (wrong record count after updating existing Record)");
		
		// exiting record deleting
		record_count = list.size();
		record = list.get(list.size() - 1);
    	_deleteRecord(record);
    	
    	if( record_count != getAllRecords(null, new Date(), true, null).size() + 1)
			throw new Exception("test RecordDB failed (wrong record count after deleting existing Record)");
	
    }
    
    /**
     * Saves 500 records, each named Deer # plus its index and each with a picture media item
     * assigned to its first media slot through MediaItemByID.
     */
    static public void recordStressTest() throws Throwable {
    	RecordInfo record;
    	for (int i = 0; i < 500; i++) {
    		record = new RecordInfo();
        	record.type = "Miss";
        	record.animal = "Deer # " + i;
        	record.location = "Kiev";
        	record.condition = "sun";
        	record.weight = 10;
        	record.wind = "N";
        	record.media_item0_id = new MediaItemByID().assignMediaItem(new MediaItemInfo(MediaItemOwner.RECORD, "content://media/external/images/media/15", MediaType.MEDIA_TYPE_PICTURE), null);
        	saveRecord(record);
		}
    }
}
