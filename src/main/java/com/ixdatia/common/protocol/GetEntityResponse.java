/*
 * Deserializes one entity of the requested class from the entity field through
 * ServerProtocol.jsonToEntity. If the entity is a MediaItemInfo that is not deleted and the reply
 * carries media_item_url, the local media file is looked up next. A file already in the media
 * folder for that id is reused; otherwise a new name is created and the file is downloaded into
 * it. Media errors are logged and swallowed, so the entity is still returned.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.utils.ResourcesUtils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class GetEntityResponse<T extends Entity> extends ServerResponse {
	public static final String TAG = "GetEntityResponse";
	
	public T entity;

	public GetEntityResponse(Class<T> cls, String json_str) throws Throwable {
		super(json_str);
		
		// entity stays null for a non-OK code or when the reply has no entity key.
		if(!AppCode.isOK(code) || !json.has("entity"))
			return;
		
		// Get entity instance
		this.entity = ServerProtocol.jsonToEntity(cls, json.getString("entity"));
		// If entity is MediaItem, then get the media file too
		if(this.entity instanceof MediaItemInfo && json.has("media_item_url"))
		{
			MediaItemInfo media_item = (MediaItemInfo)this.entity;
			if(!media_item.isDeleted()) {
				String media_url = json.getString("media_item_url");
				String file_name = null;
				try {
					MediaStorageService media_storage = App.instance().getMediaStorage();
					file_name = media_storage.getMediaFolder().findFileByID(media_item.id);
					if(StringUtils.isNotEmpty(file_name)) {
						media_item.media_file = file_name;
						Log.d(TAG, "File found: " + media_item.media_file);
					}
					else {
						file_name = media_storage.createMediaFileName(media_item);
						File dst_file = media_storage.getMediaFolder().getFile(file_name, true);
						ResourcesUtils.downloadFile(media_url, dst_file);
						// media_file is set only after downloadFile returns, so a failed download
						// leaves it unset while the entity is still kept.
						media_item.media_file = file_name;
						Log.d(TAG, "File obtained: " + media_item.media_file);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					AppExceptionHandler.logError(ex, "MediaItemInfo:GetEntityResponse:" + media_url +
							",\nfile_name:" + file_name);
				}
			}
		}
	}
}
