package com.ixdatia.common.data;

import com.ixdatia.common.model.MediaItemInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Media items of every owner (1 tag, 2 record, 3 weapon, 4 gallery).
 */
public class MediaItemDao extends Dao {

	/**
	 * Deleted items are included.
	 */
	public static ArrayList<MediaItemInfo> getAllMediaItems() throws Throwable {
		// An empty where and no order: every row, in no set order.
		return loadAll(MediaItemInfo.class, "", null);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static MediaItemInfo getMediaItem(UUID media_item_id) throws Throwable {
		return loadById(MediaItemInfo.class, media_item_id);
	}

	public static void saveMediaItem(MediaItemInfo media_item) throws Throwable {
		save(media_item);
	}

	/**
	 * A null id (an empty media slot) changes nothing.
	 */
	public static void markMediaItemDeleted(UUID media_item_id) throws Throwable {
		if (media_item_id != null)
			markDeleted(MediaItemInfo.class, media_item_id);
	}

	public static void markAllMediaItemsDeletedByOwner(int owner) throws Throwable {
		// The owner code is bound as text, for example 4 for gallery becomes "4"; every media item
		// of that owner is marked.
		markDeletedWhere(MediaItemInfo.class, "owner = ?", new String[] { String.valueOf(owner) });
	}
}
