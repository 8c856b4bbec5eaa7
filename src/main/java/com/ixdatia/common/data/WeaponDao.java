/*
 * Stores weapon records. Soft deletion also flags each weapon's three media items, and a new
 * weapon gets a readable name when none was entered. The weapon type choices join a built-in
 * resource list with values read from stored weapons.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class WeaponDao extends Dao {
	public static final int MAX_WEAPON_NAME = 60;

	public static ArrayList<WeaponInfo> getAllWeapons(boolean include_deleted) throws Throwable {
		StringBuilder query = new StringBuilder();
		if(include_deleted)
			query.append("1 = 1");
		else 
			query.append("isDeleted = 0");

		return loadAll(WeaponInfo.class, query.toString(), "name");
	}

	public static int getWeaponCount() throws Throwable {
		String query = "SELECT COUNT(*) FROM Weapon WHERE isDeleted = 0";
		return executeScalar(Integer.class, query);
	}

	/**
	 * Only new weapons get a generated name, so an existing weapon saved with a blank name keeps
	 * it blank.
	 */
	public static void saveWeapon(WeaponInfo weapon) throws Throwable {
		if(weapon.getIsNew())
			assignNameIfBlank(weapon);

		save(weapon);
	}

	public static void _deleteWeapon(WeaponInfo weapon_info) throws Throwable {
		throw new Exception("This method is only for debug purposes");
	}

	public static void markWeaponDeleted(WeaponInfo weapon) throws Throwable {
		MediaItemDao.markMediaItemDeleted(weapon.media_item0_id);
		MediaItemDao.markMediaItemDeleted(weapon.media_item1_id);
		MediaItemDao.markMediaItemDeleted(weapon.media_item2_id);

		markDeleted(WeaponInfo.class, weapon.getID());
	}

	public static void markAllWeaponsDeleted() throws Throwable {
		// owner type 3: weapons
		MediaItemDao.markAllMediaItemsDeletedByOwner(MediaItemOwner.WEAPON);
		markAllDeleted(WeaponInfo.class);
	}

	public static ArrayList<String> getTypes() {
		// Starts from the resource list, hands that same list to populateStringListFromDB for the
		// type column, then returns it.
		String[] resources_results = App.instance().getStringArray(R.array.weapon_types_array);
		ArrayList<String> results = new ArrayList<String>(Arrays.asList(resources_results));
		populateStringListFromDB(WeaponInfo.class, results, "type", "type");
		return results;
	}

	private static void assignNameIfBlank(WeaponInfo weapon) throws Throwable  {
		// When the name is blank, the first non-blank of type, comments and caliber is used. If
		// all three are blank, the name is the localized weapon label, " #", and the undeleted
		// weapon count plus one; for example, 4 stored weapons gives "<label> #5".
		if (!StringUtils.isNotBlank(weapon.name)) {
			if (StringUtils.isNotBlank(weapon.type))
				weapon.name = weapon.type;
			else if (StringUtils.isNotBlank(weapon.comments))
				weapon.name = weapon.comments;
			else if (StringUtils.isNotBlank(weapon.caliber))
				weapon.name = weapon.caliber;
			else
				weapon.name = String.format("%s #%d", App.instance().getContext().getString(R.string.weapon_weapon), 
						WeaponDao.getWeaponCount() + 1);

			// Cuts the name to at most 60 characters, so a 75-character comment keeps only its
			// first 60.
			weapon.name = StringUtils.left(weapon.name, MAX_WEAPON_NAME);
		}
	}

}
