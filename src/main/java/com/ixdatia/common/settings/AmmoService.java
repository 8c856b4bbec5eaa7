/*
 * Wraps the AmmoDao reads and writes for the ammo list. When a call throws, it logs the error,
 * runs the database helper's upgrade_13_fix, and retries the call once; an error from the retry
 * passes to the caller. Each write then requests a sync of AmmoInfo. checkMaxAmmoCount passes the
 * current count to Dao's shared limit check.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.AmmoDao;
import com.ixdatia.common.data.Dao;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.utils.SyncHelper;

import java.util.ArrayList;

// based on AmmoDao
public class AmmoService {
	public ArrayList<AmmoInfo> getAllAmmos(boolean include_deleted) throws Throwable {
		ArrayList<AmmoInfo> result;
		try{
			result = AmmoDao.getAllAmmos(include_deleted);
		}catch(Throwable ex){
			AppExceptionHandler.logError(ex, "upgrade_13_fix() from getAllAmmos()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			// The retry has no guard of its own, so a second failure leaves this method with that
			// error.
			result = AmmoDao.getAllAmmos(include_deleted);
		}
		return result;
	}

	public void saveAmmo(AmmoInfo ammo_info) throws Throwable {
		try{
			AmmoDao.saveAmmo(ammo_info);
		}catch(Throwable ex){
			AppExceptionHandler.logError(ex, "upgrade_13_fix() from saveAmmo()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			AmmoDao.saveAmmo(ammo_info);							
		}
		// Reached only when one of the two attempts succeeded, because any error leaves the method
		// before the sync request.
		SyncHelper.invokeSync(AmmoInfo.class);		
	}	

	public void markAmmoDeleted(AmmoInfo ammo_info) throws Throwable {
		try{
			AmmoDao.markAmmoDeleted(ammo_info);
		}
		catch(Throwable ex) {
			AppExceptionHandler.logError(ex, "upgrade_13_fix() deleteAmmo()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			AmmoDao.markAmmoDeleted(ammo_info);
		}
		SyncHelper.invokeSync(AmmoInfo.class);			
	}

	public void markAllAmmosDeleted() throws Throwable {
		try{
			AmmoDao.markAllAmmosDeleted();
		}catch(Throwable ex){
			AppExceptionHandler.logError(ex, "upgrade_13_fix() from deleteAllAmmos()");
			App.instance().getDatabaseHelper().upgrade_13_fix();
			AmmoDao.markAllAmmosDeleted();
		}
		SyncHelper.invokeSync(AmmoInfo.class);		
	}
	
	public void checkMaxAmmoCount() throws Throwable {
		Dao.checkMaxItemCount(AmmoDao.getAmmoCount());
	}	
}
