/*
 * Holds two customization points: the splash image path in the app's private files directory, and
 * an RSS URL kept in the app's custom values store under a fixed key.
 */
package com.ixdatia.common.services;

import android.content.Context;

import com.ixdatia.common.App;

import java.io.File;

public class CustomizeService {

	private static final String SPLASH_IMAGE_FILE = "splash_image.png";
	private Context ctx;
	private final static String CUSTOM_RSS_URL = "custom_rss_url";

	public CustomizeService(Context ctx) {
		this.ctx = ctx;
	}

	public File getSplashImageFile() {
		return new File(ctx.getFilesDir(), SPLASH_IMAGE_FILE);
	}

	public void setRssUrl(String rss_url) {
		CustomValuesService custom_values = App.instance().getCustomValues();
		custom_values.putString(CUSTOM_RSS_URL, rss_url);
		// The put is committed straight away; getRssUrl reads the same key back with no default.
		custom_values.commit();
	}

	public String getRssUrl() {
		CustomValuesService custom_values = App.instance().getCustomValues();
		return custom_values.getString(CUSTOM_RSS_URL);

	}
}
