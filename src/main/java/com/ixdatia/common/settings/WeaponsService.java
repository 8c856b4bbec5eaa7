/*
 * Passes weapon reads and writes through to WeaponDao. When a DAO call throws, the error is
 * logged, the database helper's upgrade_13_fix runs, and the call is tried once more; a second
 * failure reaches the caller. Each write then requests a sync of WeaponInfo and MediaItemInfo
 * data.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.Dao;
import com.ixdatia.common.data.WeaponDao;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.utils.SyncHelper;

import java.util.ArrayList;

public class WeaponsService
{
	public ArrayList<WeaponInfo> getAllWeapons(boolean include_deleted) throws Throwable
	{
		ArrayList<WeaponInfo> rc;
		try
		{
			rc = WeaponDao.getAllWeapons(include_deleted);
		}
		catch (Throwable ex)
		{
			// The first exception is only logged; the caller sees an exception only if
			// upgrade_13_fix or the retry fails.
			AppExceptionHandler.logError(ex, "upgrade_13_fix() from getAllWeapons()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			rc = WeaponDao.getAllWeapons(include_deleted);
		}
		return rc;
	}
	public void saveWeapon(WeaponInfo weapon) throws Throwable
	{
		try
		{
			WeaponDao.saveWeapon(weapon);
		}
		catch (Throwable ex)
		{
			AppExceptionHandler.logError(ex, "upgrade_13_fix() from saveWeapon()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			WeaponDao.saveWeapon(weapon);
		}
		SyncHelper.invokeSync(WeaponInfo.class, MediaItemInfo.class);
	}
	public void markWeaponDeleted(WeaponInfo weapon, boolean delete_files) throws Throwable
	{
		try
		{
			WeaponDao.markWeaponDeleted(weapon);
		}
		catch (Throwable ex)
		{
			AppExceptionHandler.logError(ex, "upgrade_13_fix() deleteWeapon()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			WeaponDao.markWeaponDeleted(weapon);
		}
		// Files are deleted only after the record is marked; if deleteFiles throws, no sync is
		// requested.
		if (delete_files)
		{
			MediaStorageService media_storage = App.instance().getMediaStorage();
			media_storage.getMediaFolder().deleteFiles(weapon);
		}
		SyncHelper.invokeSync(WeaponInfo.class, MediaItemInfo.class);
	}
	public void markAllWeaponsDeleted(boolean delete_files) throws Throwable
	{
		try
		{
			WeaponDao.markAllWeaponsDeleted();
		}
		catch (Throwable ex)
		{
			AppExceptionHandler.logError(ex, "upgrade_13_fix() from deleteAllWeapons()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			WeaponDao.markAllWeaponsDeleted();
		}
		if (delete_files)
		{
			MediaStorageService media_storage = App.instance().getMediaStorage();
			// Deletes the media files of all weapons rather than per weapon.
			media_storage.getMediaFolder().deleteFiles(MediaItemOwner.WEAPON);
		}
		SyncHelper.invokeSync(WeaponInfo.class, MediaItemInfo.class);
	}
	public void checkMaxWeaponCount() throws Throwable
	{
		// Passes the current weapon count to Dao.checkMaxItemCount; unlike the other methods, it
		// does not retry after upgrade_13_fix.
		Dao.checkMaxItemCount(WeaponDao.getWeaponCount());
	}
}
