/*
 * Starts syncs of entity classes through the app's SyncEngineService, one sync call per class in
 * the order given. Nothing is synced when the settings say the user is not registered. A static
 * flag holds a request for a full sync: addPendingSyncAll sets it, and checkPendingSyncAll later
 * syncs all seven listed classes once.
 */
package com.ixdatia.common.utils;

import com.ixdatia.common.App;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.services.SyncEngineService;

/**
 * Starts syncs of entity classes; only registered users are synced.
 */
public class SyncHelper {
	// set by database upgrades and account validation, served on the next dashboard resume
	private static boolean pending_sync_all = false;

	@SafeVarargs
	public static void invokeSync(Class<? extends Entity>... classes) {
		// The check comes before the sync engine is fetched, so for an unregistered user no class
		// is touched at all.
		if (!App.instance().getSettings().isRegistered())
			return;

		SyncEngineService sync_engine = App.instance().getSyncEngine();
		for (Class<? extends Entity> cls : classes)
			sync_engine.sync(cls);
	}

	public static void addPendingSyncAll() {
		pending_sync_all = true;
	}

	public static void checkPendingSyncAll() {
		if (pending_sync_all) {
			// The flag is cleared before invokeSync runs. If that call returns early for an
			// unregistered user, the request is used up and not kept for a later check.
			pending_sync_all = false;
			invokeSync(TagInfo.class, RecordInfo.class, TrackInfo.class, GalleryInfo.class,
					WeaponInfo.class, AmmoInfo.class, MediaItemInfo.class);
		}
	}
}
