/*
 * Static helpers for media files. They classify a Uri as a picture or a video, turn stored file
 * references into Uris and filesystem paths, delete files, and copy a referenced file into the app
 * media folder. file: Uris are handled directly by their path; other Uris are classified by their
 * MediaStore prefix and resolved by querying the content resolver for the data column. A reference
 * starting with content: or file: is an external Uri, and anything else is a name inside the media
 * folder.
 */
package com.ixdatia.common.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.services.MediaFolder;
import com.ixdatia.common.services.MediaStorageService;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class MediaType {
	private static final String TAG = "MediaType";

	public static final int MEDIA_TYPE_UNKNOWN = 0;
	public static final int MEDIA_TYPE_PICTURE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Compared with the end of the lower-cased path, so each entry must stay lower case and keep
	 * its leading dot.
	 */
	private static String[] picture_extensions = {
			".jpg",
			".jpeg",
			".png",
			".gif",
			".tif",
			".tiff",
			".bmp",
			".rpg",
			".xpm",
			".pic",
			".eps",
			".ps",
	};

	private static String[] video_extensions = {
			".3g2",
			".3gp",
			".asf",
			".asx",
			".avi",
			".flv",
			".m4v",
			".mov",
			".mp4",
			".mpg",
			".rm",
			".srt",
			".swf",
			".vob",
			".wmv",
	};

	public static int getMediaTypeFromUri(Uri uri) {
		int type = MEDIA_TYPE_UNKNOWN;
		if (uri != null) {
			if (StringUtils.equals(uri.getScheme(), "file")) {
				String path = StringUtils.lowerCase(uri.getPath());
				if (StringUtils.endsWithAny(path, picture_extensions))
					type = MEDIA_TYPE_PICTURE;
				else if (StringUtils.endsWithAny(path, video_extensions))
					type = MEDIA_TYPE_VIDEO;
			} else {
				String uri_str = uri.toString();
				if (StringUtils.startsWith(uri_str, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
					type = MEDIA_TYPE_PICTURE;
				else if (StringUtils.startsWith(uri_str, MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()))
					type = MEDIA_TYPE_VIDEO;
			}
		}
		return type;
	}

	/**
	 * Blank input gives null. Strings starting with content: or file: are parsed as they are;
	 * other names resolve against the media folder, where any failure is printed and yields null
	 * instead of being thrown.
	 */
	static Uri getMediaUriFromFile(String media_file) {
		Uri uri = null;
		if (!StringUtils.isBlank(media_file)) {
			if (StringUtils.startsWith(media_file, "content:") || StringUtils.startsWith(media_file, "file:"))
				uri = Uri.parse(media_file);
			else {
				MediaStorageService media_storage = App.instance().getMediaStorage();

				try {
					uri = Uri.fromFile(media_storage.getMediaFolder().getFile(media_file, false));
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
		return uri;
	}

	/**
	 * A file Uri returns its path. Other Uris query the DATA column of the first row, returning
	 * null when there is no cursor or no row, and the cursor is closed in finally even if reading
	 * the column throws.
	 */
	public static String getRealPathFromUri(Uri uri) {
		String path = null;
		if (uri != null) {
			if (StringUtils.equals(uri.getScheme(), "file")) {
				Log.d(TAG, "uri:" + uri + ", path:" + uri.getPath());
				path = uri.getPath();
			} else {
				String column = MediaStore.Images.Media.DATA;

				ContentResolver content_resolver = App.instance().getContext().getContentResolver();
				String[] proj = {column};
				Cursor cursor = content_resolver.query(uri, proj, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int column_index = cursor.getColumnIndexOrThrow(column);
							path = cursor.getString(column_index);
						}
					} finally {
						cursor.close();
					}
				} // cursor
			}
		}
		return path;
	}

	/**
	 * uris must not be null; each entry goes through removeMediaFile.
	 */
	public static void removeMediaFiles(List<Uri> uris) {
		for (Uri uri : uris) {
			removeMediaFile(uri);
		}
	}

	/**
	 * Null Uris, unresolvable paths and missing files are skipped without error, and the result of
	 * delete is ignored.
	 */
	public static void removeMediaFile(Uri uri) {
		if (uri != null) {
			Log.d(TAG, "Removing media file: " + uri);
			String path = MediaType.getRealPathFromUri(uri);
			if (StringUtils.isNotBlank(path)) {
				File file = new File(path);
				if (file.exists())
					file.delete();
			}
		}
	}

	/**
	 * Returns true for plain names, and also for null or empty input, because neither prefix
	 * matches those.
	 */
	public static boolean isMediaFileInMediaFolder(String file) {
		return !StringUtils.startsWith(file, "content:") && !StringUtils.startsWith(file, "file:");
	}

	/**
	 * Uses the app's current media folder as the destination.
	 */
	public static void copyReferencedMediaFileToMediaFolder(MediaItemInfo media_item) throws Throwable {
		MediaStorageService media_storage = App.instance().getMediaStorage();
		copyReferencedMediaFileToMediaFolder(media_item, media_storage.getMediaFolder());
	}

	/**
	 * Copies the file behind the item's reference to a new name from MediaStorageService, then
	 * points media_file at that name, so the item switches from an external reference to a
	 * media-folder file. With no Uri or path nothing changes, and a failed copy throws before
	 * media_file is touched.
	 */
	public static void copyReferencedMediaFileToMediaFolder(MediaItemInfo media_item, MediaFolder dst_media_folder)
			throws Throwable {
		Log.d(TAG, "copyReferencedMediaFileToMediaFolder()");
		Uri uri = media_item.getMediaUri();
		if (uri != null) {
			String src_path = MediaType.getRealPathFromUri(uri);
			if (StringUtils.isNotEmpty(src_path)) {
				File src_file = new File(src_path);

				MediaStorageService media_storage = App.instance().getMediaStorage();
				String file_name = media_storage.createMediaFileName(media_item);
				File dst_file = dst_media_folder.getFile(file_name, true);

				FileUtils.copyFile(src_file, dst_file);

				media_item.media_file = file_name;
			}
		}
	}

}
