/*
 * Owns the MediaFolder in use, builds media file names, and picks the storage path from settings,
 * falling back to the primary external storage directory. init or setMediaFolder must run before
 * getMediaFolder returns anything but null.
 */
package com.ixdatia.common.services;

import android.os.Environment;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.StorageUtils;
import com.ixdatia.common.utils.TimeHelper;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MediaStorageService {

	private static final String TAG = "MediaStorageService";
	
	private MediaFolder media_folder; 
	
	public void init() {
		media_folder = new MediaFolder(getStoragePathOrDefault());
	}

	public void setMediaFolder(MediaFolder media_folder) {
		this.media_folder = media_folder;		
	}
	
	public MediaFolder getMediaFolder() {
		return media_folder;
	}
	
	/**
	 * Names take the form owner-yyyyMMddHHmmss-id.ext, for example "12-<timestamp>-<id>.jpg",
	 * which MediaFolder's "12-*" and "*-<id>.*" wildcards match. Types other than picture or video
	 * throw RuntimeException.
	 */
	public String createMediaFileName(MediaItemInfo media_item) {
		String extension = null;
		if (media_item.media_type == MediaType.MEDIA_TYPE_PICTURE) {
			extension = ".jpg";
		} else if (media_item.media_type == MediaType.MEDIA_TYPE_VIDEO) {
			extension = ".mp4";
		} else {
			throw new RuntimeException("Not Standard Gallery Item (Unknown media type)");
		}
		return String.format("%s-%s-%s%s",
				Integer.toString(media_item.owner),
				TimeHelper.formatDate(new Date(), "yyyyMMddHHmmss"),
				media_item.id.toString(),
				extension);
	}

	public List<StorageUtils.StorageInfo> getAvailableStorages() {
		return StorageUtils.getStorageList();
	}
	
	public String getStoragePathOrDefault() {
		SettingsService settings = App.instance().getSettings();
		String storage_path = settings.getStoragePath();
		// isEmpty is true for null and "", but a string of spaces is kept as the path.
		if (StringUtils.isEmpty(storage_path)) {
			storage_path = Environment.getExternalStorageDirectory().getPath();
		}
		return storage_path;
	}


}
