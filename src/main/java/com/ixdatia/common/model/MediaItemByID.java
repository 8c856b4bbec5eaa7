/*
 * Caches one media item for a current ID, loads it lazily from MediaItemDao, and drops the cache
 * when the ID no longer matches it. assignMediaItem replaces the current item with another one: it
 * marks the old item deleted, saves a new one, and tracks media-folder files that are no longer
 * used. One instance can serve several IDs if setCurrentID is called before each use.
 */
package com.ixdatia.common.model;

import android.net.Uri;

import com.ixdatia.common.data.MediaItemDao;

import java.util.List;
import java.util.UUID;

public class MediaItemByID {

	private UUID media_item_id;
	private MediaItemInfo media_item;

	public void setCurrentID(UUID value) {
		this.media_item_id = value;
		this.cleanMediaItem();
	}

	public boolean hasMediaItem() {
		return this.media_item_id != null;
	}

	/**
	 * Returns null only when no ID is set; an ID missing from the store yields a placeholder item
	 * carrying just that ID.
	 */
	public MediaItemInfo getMediaItem() throws Throwable {
		ensureMediaItem();
		return this.media_item;
	}

	/**
	 * Without an ID, this returns MEDIA_TYPE_UNKNOWN and makes no store lookup.
	 */
	public int getMediaType() throws Throwable {
		int media_type = MediaType.MEDIA_TYPE_UNKNOWN;
		if (this.media_item_id != null) {
			ensureMediaItem();
			if (this.media_item != null)
				media_type = this.media_item.media_type;
		}
		return media_type;
	}

	public Uri getMediaUri() throws Throwable {
		Uri uri = null;
		if (this.media_item_id != null) {
			ensureMediaItem();
			if (this.media_item != null)
				uri = this.media_item.getMediaUri();
		}
		return uri;
	}

	/**
	 * If the new item has the current item's ID, it is returned unchanged and nothing is deleted.
	 * Otherwise the old item is marked deleted, and its file name is listed when the file lives in
	 * the media folder. The new item is saved only if getIsNew, and its file name is removed from
	 * the list so a file kept by the new item is not reported. Passing null clears the current ID
	 * and returns null.
	 */
	public UUID assignMediaItem(MediaItemInfo new_media_item, List<String> unused_media_file_names) throws Throwable {
		UUID res = null;
		ensureMediaItem();
		if (this.media_item != null) {
			if (new_media_item != null && this.media_item.id.equals(new_media_item.id))
				return this.media_item.id;

			if (unused_media_file_names != null &&
					MediaType.isMediaFileInMediaFolder(this.media_item.media_file))
				unused_media_file_names.add(this.media_item.media_file);

			MediaItemDao.markMediaItemDeleted(this.media_item.id);
		}
		if (new_media_item != null) {
			if (new_media_item.getIsNew())
				MediaItemDao.saveMediaItem(new_media_item);

			if (unused_media_file_names != null)
				unused_media_file_names.remove(new_media_item.media_file);

			this.media_item = new_media_item;
			res = this.media_item.id;
			this.media_item_id = res;
		} else {
			this.media_item = null;
			this.media_item_id = null;
		}
		return res;
	}

	/**
	 * Keeps the cached item only while its id equals the current ID.
	 */
	private void cleanMediaItem() {
		if (this.media_item_id != null) {
			if (this.media_item != null && !this.media_item_id.equals(this.media_item.id))
				this.media_item = null;
		} else {
			this.media_item = null;
		}
	}

	/**
	 * Queries the store only when an ID is set and nothing valid is cached.
	 */
	private void ensureMediaItem() throws Throwable {
		cleanMediaItem();
		if (this.media_item_id != null && this.media_item == null) {
			this.media_item = MediaItemDao.getMediaItem(this.media_item_id);
			if (this.media_item == null) {
				this.media_item = new MediaItemInfo();
				this.media_item.id = this.media_item_id;
			}
		}
	}

}
