package com.ixdatia.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.ixdatia.common.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the storage that holds a path, and the list of storages the app can use.
 */
public class StorageUtils {

	/** Directory of the app under a storage root, as in getExternalFilesDirs(). */
	private static final String APP_DIR = "/Android/data/";

	/**
	 * toString gives the path, so the object can be listed as it is.
	 */
	public static class StorageInfo {
		public final String path;
		public final boolean read_only;
		public final boolean removable;

		StorageInfo(String path, boolean read_only, boolean removable) {
			this.path = path;
			this.read_only = read_only;
			this.removable = removable;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	public static boolean isWritable(String path) {
		return Environment.MEDIA_MOUNTED.equals(getStorageState(path));
	}

	public static boolean isAvailable(String path) {
		String state = getStorageState(path);
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * One of Environment's MEDIA_* states. The primary storage reports its own state; any other
	 * path (a secondary storage or the app's own files) is judged by the directory itself: mounted
	 * when it can be written, read only when it can only be read, otherwise unmounted.
	 */
	public static String getStorageState(String path) {
		File dir = new File(path);
		String primary = Environment.getExternalStorageDirectory().getPath();
		// Paths on the primary storage take Environment's reported state, not the directory's
		// permissions.
		if (path.startsWith(primary))
			return Environment.getExternalStorageState();
		if (dir.canWrite())
			return Environment.MEDIA_MOUNTED;
		if (dir.canRead())
			return Environment.MEDIA_MOUNTED_READ_ONLY;
		return Environment.MEDIA_UNMOUNTED;
	}

	/**
	 * The primary storage followed by the other storage roots the app can reach (their app
	 * directories are known from API 19 on).
	 */
	public static List<StorageInfo> getStorageList() {
		List<StorageInfo> res = new ArrayList<StorageInfo>();
		File primary = Environment.getExternalStorageDirectory();
		// read_only reflects the state at the time of the call.
		res.add(new StorageInfo(primary.getPath(), !isWritable(primary.getPath()),
				Environment.isExternalStorageRemovable()));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Context ctx = App.instance().getContext();
			// An entry is null for a storage that is not available at the moment.
			for (File dir : ctx.getExternalFilesDirs(null)) {
				if (dir == null)
					continue;
				String dir_path = dir.getPath();
				int idx = dir_path.indexOf(APP_DIR);
				// Cuts the path at the app directory to get the storage root:
				// "/storage/sdcard1/Android/data/..." gives "/storage/sdcard1". A path without it,
				// or starting with it, is kept whole.
				String root = idx > 0 ? dir_path.substring(0, idx) : dir_path;
				// The primary is already first in the list. Roots that are neither mounted nor
				// read only are left out.
				if (root.equals(primary.getPath()) || !isAvailable(root))
					continue;
				// storages besides the primary one are SD cards or USB drives
				res.add(new StorageInfo(root, !isWritable(root), true));
			}
		}
		return res;
	}
}
