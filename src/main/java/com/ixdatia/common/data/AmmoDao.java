/*
 * Lists, counts, saves and flags Ammo rows through Dao's static helpers. Deletes only set
 * isDeleted, so each read filters on isDeleted = 0 unless getAllAmmos is asked to include deleted
 * rows.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.model.AmmoInfo;

import java.util.ArrayList;

public class AmmoDao extends Dao {

	/**
	 * Ammo always comes back sorted by name.
	 */
	public static ArrayList<AmmoInfo> getAllAmmos(boolean include_deleted) throws Throwable {
		StringBuilder query = new StringBuilder();
		// 1 = 1 matches every row without leaving the where clause empty.
		if(include_deleted)
			query.append("1 = 1");
		else 
			query.append("isDeleted = 0");

		return loadAll(AmmoInfo.class, query.toString(), "name");
	}

	public static int getAmmoCount() throws Throwable {
		String query = "SELECT COUNT(*) FROM Ammo WHERE isDeleted = 0";
		return executeScalar(Integer.class, query);
	}

	public static void saveAmmo(AmmoInfo ammo) throws Throwable {
		save(ammo);
	}

	public static void markAmmoDeleted(AmmoInfo ammo) throws Throwable {
		markDeleted(AmmoInfo.class, ammo.getID());
	}

	public static void markAllAmmosDeleted() throws Throwable {
		markAllDeleted(AmmoInfo.class);
	}

	/**
	 * The type values already stored in the database, sorted.
	 */
	public static ArrayList<String> getTypes() {
		ArrayList<String> results = new ArrayList<String>();
		// type is both the read column and the sort column; blank and repeated values are dropped,
		// and a query error returns an empty list.
		populateStringListFromDB(AmmoInfo.class, results, "type", "type");
		return results;
	}
}
