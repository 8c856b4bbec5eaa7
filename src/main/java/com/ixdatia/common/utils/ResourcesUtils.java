/*
 * Resource and file helpers: reading a raw resource as text, copying a URL's content to a file,
 * and getting a content Uri for a file by running a media scan and blocking the caller until its
 * callback delivers the result.
 */
package com.ixdatia.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.ixdatia.common.App;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ResourcesUtils {                                                         

    public static final String TAG = "ResourcesUtils";
    
	public static String readText(Context context, int resource_id) {
        InputStream inputStream = context.getResources().openRawResource(resource_id);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            // Each line is appended with '\n', so line endings come out as '\n' and the text
            // always ends with one; an empty resource gives an empty string and a read error gives
            // null.
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
        	try {
        		inputreader.close();
        		buffreader.close();
        	}
        	catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return text.toString();
    }

	public static void downloadFile(String file_url, File file) throws IOException {
		Log.d(TAG, "file_url:" + file_url + ", file:" + file);
		URL url = new URL(file_url);
        URLConnection con = url.openConnection();
        con.connect();
        
        BufferedInputStream input = null;
        FileOutputStream output = null;
        try {
        	input = new BufferedInputStream(url.openStream());
        	output = new FileOutputStream(file);
        	// Copies in chunks of up to 1024 bytes until read returns -1; any IOException
        	// propagates after both streams are closed.
        	byte data[] = new byte[1024];
        	int count;
        	while ((count = input.read(data)) != -1)
        		output.write(data, 0, count);

        	output.flush();
        }
        finally {
        	if (input != null)
        		input.close();
        	if (output != null)
        		output.close();
        }
	}
	
	/**
	 * Shared by the scan callback and the waiting thread; notified is set under the object's lock,
	 * so a callback that finishes before the wait begins is not missed, and the loop rides out
	 * spurious wakeups.
	 */
	private static class UriHolder {
		boolean notified;
		Uri uri;
	}
	
	/**
	 * Scanner and retriever for content:// Uri
	 */
	public static Uri getContentUriForFile(String path) {
		final UriHolder uri_holder = new UriHolder();
		MediaScannerConnection.scanFile(App.instance().getContext(), new String[]{path}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
	 		@Override
	 		public void onScanCompleted(String path, Uri uri) {
	 			Log.d(TAG, "onScanCompleted()");
	 			App.instance().getServerLog().debug("onScanCompleted():" + path + ", uri:" + uri);
	 			uri_holder.uri = uri;
	 			synchronized (uri_holder) {
	 				uri_holder.notified = true;
	 				uri_holder.notify();
	 			}
	 		}
	 	});
		synchronized (uri_holder) {
			try {
	 			// An interrupt ends the wait early and the method returns whatever Uri was stored,
	 			// possibly null.
	 			while (!uri_holder.notified)
	 				uri_holder.wait();
			}
			catch (InterruptedException ex) {
				// ignore
			}
		}
        return uri_holder.uri;
	}
}
