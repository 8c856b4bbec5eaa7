/*
 * Wraps GalleryDao for gallery items and requests a sync of GalleryInfo and MediaItemInfo after
 * each change. Deletion can also remove the items' media files, and the service keeps one focused
 * item in memory for other callers to share.
 */
package com.ixdatia.common.settings;

import android.net.Uri;

import com.ixdatia.common.data.Dao;
import com.ixdatia.common.data.GalleryDao;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.utils.SyncHelper;

import java.util.ArrayList;
import java.util.List;

// based on GalleryDao
public class GalleryService {

	/**
	 * Held only in memory and changed only by setFocused; marking that item deleted does not clear
	 * it.
	 */
	private GalleryInfo focused_item;
	
	public ArrayList<GalleryInfo> getAllItems(boolean filterStatus) throws Throwable {
		return GalleryDao.getAllItems(filterStatus);
	}
	
	public void saveItem(GalleryInfo item) throws Throwable {
		GalleryDao.saveItem(item);
		SyncHelper.invokeSync(GalleryInfo.class, MediaItemInfo.class);
	}
	
	public void markItemDeleted(GalleryInfo item, boolean deleteFile) throws Throwable {
		// A null item does nothing, and no sync is requested.
		if (item != null) {
			final List<Uri> files_to_delete = new ArrayList<Uri>();
			// The URI is taken before the DAO call, and files are removed only if that call
			// returns without throwing.
			files_to_delete.add(item.getMediaUri());
			GalleryDao.markItemDeleted(item);
			if (deleteFile)
				MediaType.removeMediaFiles(files_to_delete);
			SyncHelper.invokeSync(GalleryInfo.class, MediaItemInfo.class);
		}
	}
	
	public void markAllItemsDeleted(boolean deleteFiles) throws Throwable {
		final List<Uri> files_to_delete = new ArrayList<Uri>();
		// URIs come from the list read with filterStatus false, before every item is marked
		// deleted.
		ArrayList<GalleryInfo> allItems = GalleryDao.getAllItems(false);
		for (GalleryInfo gi : allItems)
			files_to_delete.add(gi.getMediaUri());
		GalleryDao.markAllItemsDeleted();
		if (deleteFiles)
			MediaType.removeMediaFiles(files_to_delete);
		SyncHelper.invokeSync(GalleryInfo.class, MediaItemInfo.class);
	}

	public void checkMaxItemCount() throws Throwable {
	    Dao.checkMaxItemCount(GalleryDao.getItemCount());	
    }

	public void setFocused(GalleryInfo item) {
		focused_item = item;
	}
	
	public GalleryInfo getFocused() {
		return focused_item;
	}
}
