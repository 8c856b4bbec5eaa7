/*
 * Handles two kinds of broadcast. A media mount or unmount calls clear(false) on the thumbnail
 * service. An install-referrer broadcast has its referrer split on "&", and the utm_source and
 * utm_campaign values are taken from it. When both are non-empty they are queued as a pending
 * customization, and pending customizations are then checked. Exceptions in the referrer path are
 * printed and logged.
 */
package com.ixdatia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixdatia.common.settings.ThumbnailService;
import com.ixdatia.gui.activities.helpers.CustomizeHelper;

import org.apache.commons.lang.StringUtils;

public class AppReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AppReceiver";

	public AppReceiver() {
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null) {
        	String action = intent.getAction();
            Log.i(TAG, "onReceive(): "+action);
            if(Intent.ACTION_MEDIA_MOUNTED.equals(action) ||
               Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
            {
            	if(intent.getData()!=null) {
	        		Log.i(TAG, "Media path: "+intent.getDataString());
            	}
            	// Uses App.instance() without a Context, so it relies on AppContext having already
            	// created the singleton.
            	ThumbnailService thumbnail = App.instance().getThumbnail();
        		thumbnail.clear(false);
        	}else if(TextUtils.equals(action,"com.android.vending.INSTALL_REFERRER")) {
        		try {
			        String referrer = intent.getStringExtra("referrer");
			        Log.d(TAG, "referrer:"+referrer);
			        if(StringUtils.isNotBlank(referrer)) {
			        	String pending_custom_source = null;
			        	String pending_custom_id = null;
			        	// For example, "utm_source=abc&utm_campaign=42" gives source "abc" and id
			        	// "42". A repeated key overwrites the earlier value.
			        	String[] params = referrer.split("&");
			        	for(String p : params) {
			        		Log.d(TAG, "param:"+p);
			        		if(p.startsWith("utm_source=")) {
			        			pending_custom_source = p.substring("utm_source=".length());
			        		}else if(p.startsWith("utm_campaign=")) {
			        			pending_custom_id = p.substring("utm_campaign=".length());
			        		}
			        	}
			        	Log.d(TAG, "pending_custom_source: "+pending_custom_source);
			        	Log.d(TAG, "pending_custom_id: "+pending_custom_id);
			        	if(StringUtils.isNotEmpty(pending_custom_source) && StringUtils.isNotEmpty(pending_custom_id)) {
				        	CustomizeHelper.addPendingCustomization(pending_custom_source, pending_custom_id);
			        	}
				        // Runs even when this referrer carried no usable pair, so customizations
				        // queued earlier are still checked.
				        CustomizeHelper.checkPendingCustomization();
			        }
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			Log.d(TAG, "error: "+ex);
        		}
        	}
        }
    }	
	
}
