/*
 * Keeps an entity's three media item IDs as separate persisted, JSON-serialized fields and maps
 * them to indexes 0 to 2. getMediaContainer resolves the item behind each slot through
 * MediaItemByID into a new container. setMediaFromContainer goes the other way: MediaItemByID
 * saves new items, marks replaced ones deleted and collects their file names, which are then
 * handed back as URIs. Subclasses supply the owner code stamped on the container.
 */
package com.ixdatia.common.model;

import android.net.Uri;
import android.util.Log;

import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

abstract class MediaEntityInfo extends EntityInfo implements MediaEntity {
	private static final String TAG = "MediaEntityInfo";

	@DataField(DbName = "mediaItem0ID")
	@Expose
	@SerializedName("MediaItem0ID")
	public UUID media_item0_id;

	@DataField(DbName = "mediaItem1ID")
	@Expose
	@SerializedName("MediaItem1ID")
	public UUID media_item1_id;

	@DataField(DbName = "mediaItem2ID")
	@Expose
	@SerializedName("MediaItem2ID")
	public UUID media_item2_id;

	/**
	 * Indexes 0, 1 and 2 map to the three ID fields; any other index is rejected first.
	 */
	@Override
	public UUID getMediaItemID(int i) {
		if (i < 0 || i >= MediaEntity.MAX_PICTURE_COUNT)
			throw new IndexOutOfBoundsException();
		return i == 0 ? this.media_item0_id : i == 1 ? this.media_item1_id :
				i == 2 ? this.media_item2_id : null;
	}

	/**
	 * A field is written only when the new ID differs by Utils.UUIDEquals, and only then is
	 * modified_date set to now, so assigning the same ID again does not mark the entity as
	 * changed.
	 */
	@Override
	public void setMediaItemID(int i, UUID value) {
		if (i < 0 || i >= MediaEntity.MAX_PICTURE_COUNT)
			throw new IndexOutOfBoundsException();
		if (i == 0) {
			if (!Utils.UUIDEquals(this.media_item0_id, value)) {
				this.media_item0_id = value;
				this.modified_date = new UtcDate();
				Log.d(TAG, "Assigned media_item0_id:" + this.media_item0_id);
			}
		} else if (i == 1) {
			if (!Utils.UUIDEquals(this.media_item1_id, value)) {
				this.media_item1_id = value;
				this.modified_date = new UtcDate();
				Log.d(TAG, "Assigned media_item1_id:" + this.media_item1_id);
			}
		} else if (i == 2) {
			if (!Utils.UUIDEquals(this.media_item2_id, value)) {
				this.media_item2_id = value;
				this.modified_date = new UtcDate();
				Log.d(TAG, "Assigned media_item2_id:" + this.media_item2_id);
			}
		}
	}

	@Override
	public MediaContainer getMediaContainer() throws Throwable {
		// Each slot receives what MediaItemByID resolves for its ID: null for an empty slot, the
		// stored item, or a placeholder carrying just the ID when the store has no such item.
		MediaContainerImpl ctnr = new MediaContainerImpl(getMediaItemOwner());
		MediaItemByID media_by_id = new MediaItemByID();
		for (int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; i++) {
			media_by_id.setCurrentID(getMediaItemID(i));
			ctnr.setMediaItem(i, media_by_id.getMediaItem());
		}
		return ctnr;
	}

	@Override
	public void setMediaFromContainer(MediaContainer ctnr, List<Uri> unused_media_files) throws Throwable {
		// A single MediaItemByID is reused for all slots; setCurrentID drops its cached item
		// whenever the ID no longer matches.
		MediaItemByID media_by_id = new MediaItemByID();

		// Names are collected across all three slots before conversion, so a file released by one
		// slot and taken by a later slot is removed from the list again by assignMediaItem.
		List<String> unused_media_file_names = new ArrayList<String>();
		for (int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; i++) {
			media_by_id.setCurrentID(getMediaItemID(i));
			setMediaItemID(i, media_by_id.assignMediaItem(ctnr.getMediaItem(i), unused_media_file_names));
		}

		// The caller must pass a mutable list; each collected name is turned into a URI resolved
		// against the media folder.
		for (String media_file : unused_media_file_names) {
			unused_media_files.add(MediaType.getMediaUriFromFile(media_file));
		}
	}

	/**
	 * Owner code, as in MediaItemOwner, used for the exported container.
	 */
	abstract int getMediaItemOwner();

}
