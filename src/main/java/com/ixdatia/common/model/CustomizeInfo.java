/*
 * Plain holder for a customization ID with its splash image and RSS URLs.
 */
package com.ixdatia.common.model;

public class CustomizeInfo {
	public String custom_id, splash_image_url, rss_url;
	public CustomizeInfo(String custom_id, String splash_image_url, String rss_url) {
		this.custom_id = custom_id;
		this.splash_image_url = splash_image_url;
		this.rss_url = rss_url;
	}
}
