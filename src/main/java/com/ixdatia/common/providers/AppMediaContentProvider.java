/*
 * Serves one pending media item through a content URI so another component can write into its
 * file. A caller stores the item with setMediaItem and hands out a URI under CONTENT_URI; openFile
 * then creates or opens that item's file read-write. The item lives in a static field shared by
 * every instance and caller, so only one item is pending at a time. getMediaItem returns it, with
 * media_file filled in after openFile, and clears it when asked. getType maps the URI's file
 * extension to a MIME type, while query, insert, update and delete all throw.
 */
package com.ixdatia.common.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.services.MediaStorageService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class AppMediaContentProvider extends ContentProvider {

	public static final String TAG = "AppMediaContentProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.ixdatia.hunting/media"); 
    
    /**
     * Must be set before openFile is called, which throws if it is null.
     */
    private static MediaItemInfo media_item;
    
    /**
     * Keys are lowercase extensions including the dot; getType matches them ignoring case, so
     * ".JPG" maps as well.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put(".jpg", "image/jpeg");
		MIME_TYPES.put(".jpeg", "image/jpeg");
		MIME_TYPES.put(".mp4", "video/mp4");
	}	
	
    
	@Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate()");
        return true;
    }

    @Override
    public String getType(Uri uri) {
    	Log.d(TAG, "getType(), uri: " + uri);
        
    	String mime_type = null;
		
		String uri_str = uri.toString();
		// HashMap order is unspecified, but no key is a suffix of another, so at most one can
		// match. For example, ".../media/IMG_1.JPEG" gives "image/jpeg". An unknown extension is
		// reported to the server log and returns null.
		for (String key : MIME_TYPES.keySet()) {
			
			if (StringUtils.endsWithIgnoreCase(uri_str, key)) {
				mime_type = MIME_TYPES.get(key);
				break;	
			}
		}
		if (mime_type == null) {
			App.instance().getServerLog().error("Mime type is not registered:" + uri_str);
		}		
    	
		return mime_type;
    }
    
	@Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		
		Log.d(TAG, "openFile(), uri: " + uri + ", mode: " + mode);
		
		// Without a pending item there is nothing to name the file after, so the open fails.
		if (media_item == null) {
			throw new RuntimeException("media_item is null");
		}
		
		try {
			MediaStorageService media_storage = App.instance().getMediaStorage();
			
			// Reuses the item's existing file name when set, otherwise asks the storage for a new
			// one.
			String file_name = StringUtils.isEmpty(media_item.media_file) ? media_storage.createMediaFileName(media_item) : media_item.media_file;
			// The file name comes from the media item, not from the uri; a reopened uri gets the
			// file already named for the item.
			File file = media_storage.getMediaFolder().getFile(file_name, true);
			
			if (!file.exists()) {
				file.createNewFile();
			}

			// The name is stored back on the item only once the file exists. If it still does not
			// exist after createNewFile, control reaches the FileNotFoundException below.
			if (file.exists()) {
				media_item.media_file = file_name;
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
			}			
		} catch (Throwable ex) {
			Log.d(TAG, "re-throwing exception:" + ex);
			throw new RuntimeException(ex);
		}
		
		Log.d(TAG, "throwing FileNotFoundException:" + uri.getPath());
		throw new FileNotFoundException(uri.getPath());
	}
	
	
	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query()");
    	
        throw new RuntimeException("Operation not supported");
		
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	Log.d(TAG, "insert()");
    	
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	Log.d(TAG, "update()");
    	
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	Log.d(TAG, "delete()");
    	
        throw new RuntimeException("Operation not supported");
    }

    public static void setMediaItem(MediaItemInfo media_item) {
    	AppMediaContentProvider.media_item = media_item;
    }
    
    /**
     * Passing reset=true returns the item and clears the slot in one call, so a later openFile
     * without a fresh setMediaItem throws.
     */
    public static MediaItemInfo getMediaItem(boolean reset) {
    	MediaItemInfo tmp_media_item = media_item;
    	
    	if (reset) {
    		media_item = null;
    	}
    	
    	return tmp_media_item;
    }
    
}
