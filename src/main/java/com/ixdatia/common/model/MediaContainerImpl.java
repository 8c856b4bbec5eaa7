/*
 * A fixed-size, serializable array of media items, one slot per allowed picture, tagged with an
 * owner code.
 */
package com.ixdatia.common.model;

import java.io.Serializable;

public class MediaContainerImpl implements MediaContainer, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Sized by MediaEntity.MAX_PICTURE_COUNT; slots that were never set stay null.
	 */
	public MediaItemInfo[] media_items = new MediaItemInfo[MediaEntity.MAX_PICTURE_COUNT];

	public int owner;

	public MediaContainerImpl(int owner) {
		this.owner = owner;
	}

	@Override
	public int getMediaItemOwner() {
		return this.owner;
	}

	/**
	 * Both accessors reject an index outside 0 to MAX_PICTURE_COUNT - 1 with
	 * IndexOutOfBoundsException before touching the array.
	 */
	@Override
	public MediaItemInfo getMediaItem(int i) {
		if (i < 0 || i >= MediaEntity.MAX_PICTURE_COUNT)
			throw new IndexOutOfBoundsException();
		return this.media_items[i];
	}

	@Override
	public void setMediaItem(int i, MediaItemInfo media_item) {
		if (i < 0 || i >= MediaEntity.MAX_PICTURE_COUNT)
			throw new IndexOutOfBoundsException();
		this.media_items[i] = media_item;
	}

}
