/*
 * Contract for an entity holding up to MAX_PICTURE_COUNT media item IDs, which it can export to a
 * MediaContainer and later write back, reporting files no longer used.
 */
package com.ixdatia.common.model;

import android.net.Uri;

import java.util.List;
import java.util.UUID;

public interface MediaEntity {
	int MAX_PICTURE_COUNT = 3;

	MediaContainer getMediaContainer() throws Throwable;

	void setMediaFromContainer(MediaContainer ctnr, List<Uri> unused_media_files) throws Throwable;

	UUID getMediaItemID(int i);

	void setMediaItemID(int i, UUID value);

}
