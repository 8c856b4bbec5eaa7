/*
 * Manages a fixed-name media subdirectory under a storage path: it builds file handles there,
 * finds and deletes media files by name pattern, and reports free space. Lookups rely on names
 * built by MediaStorageService.createMediaFileName as owner-timestamp-id.ext: the wildcard
 * "owner-*" selects an owner's files and "*-id.*" selects one media item. check creates the
 * directory and a .nomedia marker on first use. The storage checks throw AppException, with the
 * storage state in the message, when the path is not available or not writable.
 */
package com.ixdatia.common.services;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.utils.StorageUtils;
import com.ixdatia.hunting.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class MediaFolder {

	private static final String TAG = "MediaFolder";
	
	public static final String DIRECTORY = "IxdaTiaHunting";
	
	private String storage_path;
	private File directory;
	/**
	 * Marker file whose presence tells Android media scanners to skip this folder.
	 */
	private File nomedia_file;
	
	public MediaFolder(String storage_path) {
		Log.d(TAG, "storage_path:" + storage_path);
		this.storage_path = storage_path;
		String dir_path = FilenameUtils.concat(storage_path, DIRECTORY);
		Log.d(TAG, "dir_path:" + dir_path);
		directory = new File(dir_path);
		nomedia_file = new File(dir_path, ".nomedia");
		// NOTE: create folder lazy
	}
	
	/**
	 * Checks the storage state first (writable or just available), then makes sure the folder
	 * exists; the returned File need not exist yet.
	 */
	public File getFile(String media_file_name, boolean writable) throws Throwable {
		Log.d(TAG, "getFile(), media_file_name:" + media_file_name);
		if (writable) {
			checkWritable();
		} else {
			checkAvailable();
		}
		check();		
		return new File(directory, media_file_name);
	}
	
	public String findFileByID(UUID media_item_id) throws Throwable {
		Log.d(TAG, "findFileByID(), media_item_id:" + media_item_id);
		String file_name = null;
		if (media_item_id != null) {
			check();		
			// Matched case-insensitively; if several files match, the first entry listFiles
			// returns is used. Returns null when the id is null, the folder is missing or nothing
			// matches.
			String wildcard = String.format("*-%s.*", media_item_id.toString());
			FilenameFilter filter = new WildcardFileFilter(wildcard, IOCase.INSENSITIVE);
			if (directory.exists()) {
				File[] res = directory.listFiles(filter);
				if (res != null && res.length > 0) {
					file_name = res[0].getName();
				}
			}
		}
		return file_name;
	}

	public void deleteFiles(MediaEntity media_entity) throws Throwable {
		Log.d(TAG, "deleteFiles()");
		check();		
		List<UUID> media_item_ids = new ArrayList<UUID>();
		// Empty media slots are skipped.
		for (int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; i++) {
			UUID id = media_entity.getMediaItemID(i);
			if (id != null) {
				media_item_ids.add(id);
			}
		}
		deleteFiles(media_item_ids);
	}
	
	public void deleteFiles(int owner) throws Throwable {
		Log.d(TAG, "deleteFiles()");
		check();
		// The pattern is anchored at the start: owner 7 gives "7-*", which matches "7-..." but not
		// "17-...".
		String wildcard = String.format("%s-*", Integer.toString(owner));
		FilenameFilter filter = new WildcardFileFilter(wildcard, IOCase.INSENSITIVE);
		if (directory.exists()) {
			deleteFiles(directory.listFiles(filter));
		}
	}
	
	public void deleteFiles(List<UUID> media_item_ids) throws Throwable {
		Log.d(TAG, "deleteFiles()");		
		// Returns before check, so an empty request never creates the folder.
		if (media_item_ids == null || media_item_ids.size() == 0) {
			return;
		}
		check();		
		List<String> wildcards = new ArrayList<String>();
		for (UUID id: media_item_ids) {
			wildcards.add(String.format("*-%s.*", id.toString()));
		}
		// A filter built from a list matches a file if any one of its patterns matches.
		FilenameFilter filter = new WildcardFileFilter(wildcards, IOCase.INSENSITIVE);
		if (directory.exists()) {
			deleteFiles(directory.listFiles(filter));
		}
	}
	
	public void checkWritable() throws Throwable {
		if (!StorageUtils.isWritable(storage_path)) {
			throw new AppException(App.instance().format(
					R.string.E_SDCARD_NOT_AVAILABLE_1, StorageUtils
							.getStorageState(storage_path)));
		}		
	}
	
	public void checkAvailable() throws Throwable {
		if (!StorageUtils.isAvailable(storage_path)) {
			throw new AppException(App.instance().format(
					R.string.E_SDCARD_NOT_AVAILABLE_1, StorageUtils
							.getStorageState(storage_path)));
		}		
	}
	
	/**
	 * getAvailableBlocksLong and getBlockSizeLong exist from API 18; older releases use the int
	 * forms. The double cast keeps blocks times size from overflowing int. Example: 100 000 blocks
	 * of 4096 bytes is 409 600 000 bytes, or 390.625 MB, returned as 390.
	 */
	public int getFreeSpaceMB() {
		StatFs stat = new StatFs(storage_path);
		double avail_size_mb;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			avail_size_mb = ((double) stat.getAvailableBlocksLong() *
					stat.getBlockSizeLong()) / 1024 / 1024;
		} else {
			avail_size_mb = ((double) stat.getAvailableBlocks() *
					stat.getBlockSize()) / 1024 / 1024;			
		}
		return (int)avail_size_mb;
	}
	
	private void check() {
		if (!directory.exists()) {
			// mkdir creates only the last path element, so storage_path itself must already exist.
			directory.mkdir();
		}
		if (!nomedia_file.exists()) {
			try {
				nomedia_file.createNewFile();
			} catch (IOException ex) {
				// An IOException on the marker is printed and swallowed, so callers carry on
				// without it.
				ex.printStackTrace();
			}
		}		
	}
	
	private void deleteFiles(File[] files) {
		// listFiles() returns null when the directory can't be read
		if (files == null) {
			return;
		}
		for (File file: files) {
			// Each file is deleted on its own; one failure does not stop the rest.
			file.delete();
		}
	}
}
