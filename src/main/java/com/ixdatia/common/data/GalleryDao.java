/*
 * Lists, counts, saves and flags Gallery rows through Dao's helpers, and keeps media rows in step:
 * each delete here flags the linked media item rows before it flags the gallery rows.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemOwner;

import java.util.ArrayList;

public class GalleryDao extends Dao {

	/**
	 * Newest items first.
	 */
	public static ArrayList<GalleryInfo> getAllItems(boolean include_deleted) throws Throwable {
		StringBuilder query = new StringBuilder();
		// 1 = 1 matches every row while keeping the where clause non-empty.
		if(include_deleted)
			query.append("1 = 1");
		else 
			query.append("isDeleted = 0");

		return loadAll(GalleryInfo.class, query.toString(), "time desc");
	}

	public static int getItemCount() throws Throwable {
		String query = "SELECT COUNT(*) FROM Gallery WHERE isDeleted = 0";
		return executeScalar(Integer.class, query);
	}

	public static void saveItem(GalleryInfo item) throws Throwable {
		save(item);
	}

	/**
	 * The item's media item is marked deleted with it.
	 */
	public static void markItemDeleted(GalleryInfo item) throws Throwable {
		// A null media_item_id is skipped there, so an item without media is still flagged below.
		MediaItemDao.markMediaItemDeleted(item.media_item_id);
		markDeleted(GalleryInfo.class, item.getID());
	}

	public static void markAllItemsDeleted() throws Throwable {
		// owner type 4: gallery
		MediaItemDao.markAllMediaItemsDeletedByOwner(MediaItemOwner.GALLERY);
		markAllDeleted(GalleryInfo.class);
	}
}
