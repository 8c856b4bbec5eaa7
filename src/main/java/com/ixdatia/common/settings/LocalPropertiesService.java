/*
 * Loads key/value properties from the raw localproperties resource once, at construction. Any
 * failure while loading is ignored, which leaves an empty or partly filled set. The stream is
 * closed in every case.
 */
package com.ixdatia.common.settings;

import android.content.Context;
import android.content.res.Resources;

import com.ixdatia.hunting.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LocalPropertiesService {
	private Properties properties; 
	public Properties getProperties() {return properties;}
	
	public LocalPropertiesService(Context ctx) {
		properties = new Properties();
		Resources resources = ctx.getResources();
		InputStream ps = null;
		try {
			ps = resources.openRawResource(R.raw.localproperties);
			properties.load(ps);
		} catch (Throwable e) {
		} finally {
			if (ps != null)
				try {ps.close();} catch (IOException e) {}
		}		
	}
}
