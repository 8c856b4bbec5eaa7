/*
 * A persisted record of one media file: a generated ID, media type, owner code, file reference and
 * size in bytes. media_file holds either a content: or file: URI string or a name inside the app
 * media folder, and MediaType turns it into a Uri.
 */
package com.ixdatia.common.model;

import android.net.Uri;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.UUIDUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@DataEntity(DbName = "MediaItem")
public class MediaItemInfo extends EntityInfo {
	private static final String TAG = "MediaItem";
	private static final long serialVersionUID = 1L;

	/**
	 * A fresh sequential UUID is generated for each new instance.
	 */
	@DataField(DbName = "id")
	@Expose
	@SerializedName("MediaItemID")
	public UUID id = UUIDUtils.generateSequential();

	@DataField(DbName = "mediaType")
	@Expose
	@SerializedName("MediaType")
	public int media_type;

	/**
	 * Stored in the database but, unlike the other fields, not exposed to JSON.
	 */
	@DataField(DbName = "mediaFile")
	public String media_file = "";

	@DataField(DbName = "owner")
	@Expose
	@SerializedName("Owner")
	public int owner;

	@DataField(DbName = "size")
	@Expose
	@SerializedName("Size")
	public int size;

	@Override
	public UUID getID() {
		return this.id;
	}

	public Uri getMediaUri() {
		return MediaType.getMediaUriFromFile(this.media_file);
	}

	public MediaItemInfo() {
	}

	/**
	 * Size is measured at construction; if the file's path cannot be resolved, size stays 0.
	 */
	public MediaItemInfo(int owner, String media_file, int media_type) {
		this();
		this.owner = owner;
		this.media_file = media_file;
		this.media_type = media_type;

		calculateSize();
	}

	/**
	 * Resolves the path through the media Uri and reads the file length, which is 0 for a missing
	 * file; size is left unchanged when no Uri or path is found.
	 */
	public void calculateSize() {
		Uri uri = getMediaUri();
		if (uri != null) {
			String path = MediaType.getRealPathFromUri(uri);
			if (StringUtils.isNotEmpty(path)) {
				File file = new File(path);
				this.size = (int) file.length();
			}
		}
	}

	@Override
	public String toString() {
		return String.format("MediaItemInfo[%s, %d, %s]", this.id.toString(), this.media_type, this.media_file);
	}

}
