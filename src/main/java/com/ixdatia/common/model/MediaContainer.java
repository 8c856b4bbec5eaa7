/*
 * An indexed holder of media items, together with the owner code they belong to.
 */
package com.ixdatia.common.model;

public interface MediaContainer {

	MediaItemInfo getMediaItem(int i);

	void setMediaItem(int i, MediaItemInfo item);

	int getMediaItemOwner();

}
