/*
 * Shows the RSS feed as links in a LinksFlipView while an activity is resumed. onActivityResumed
 * binds the view, registers a feed listener and triggers a reload. onActivityPaused drops both, so
 * late feed callbacks return early. A saved load timestamp keeps the same feed from being set into
 * the view twice.
 */
package com.ixdatia.gui.activities.helpers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.services.CustomizeService;
import com.ixdatia.common.services.RssService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.dashboard.LinksFlipView;
import com.ixdatia.hunting.R;

public class RssHelper {
	
	private static final String TAG = "RssHelper";
	
	private static LinksFlipView links_flip_view;
	/**
	 * Load timestamp of the feed last set into the view.
	 */
	private static long links_load_ts;
	
	
	private static RssService.OnRssFeedListener rss_feed_listener = new RssService.OnRssFeedListener() {
		@Override
		public void onRssFeed() {
			Log.d(TAG, "onRssFeed()");
			// Passing false updates the view from data already loaded and starts no new load.
			updateLinksFlipView(false);
		}
	};

	
	
	public static void onActivityResumed(Activity activity) {
		Log.d(TAG, "onActivityResumed()");
		links_flip_view = (LinksFlipView) activity.findViewById(R.id.links_flip_view);
		// Resetting to 0 makes any nonzero feed timestamp count as new, so the freshly found view
		// gets its links.
		links_load_ts = 0;
		App.instance().getRss().setOnRssFeedListener(rss_feed_listener);
		updateLinksFlipView(true);
	}
	
	public static void onActivityPaused(Activity activity) {
		Log.d(TAG, "onActivityPaused()");
		links_flip_view = null;
		App.instance().getRss().setOnRssFeedListener(null);
	}

	
	public static void updateLinksFlipView(boolean reload) {
		Log.d(TAG, "updateLinksFlipView(), reload:"+reload);
		if (links_flip_view==null) {
			Log.d(TAG, "Activity is not foreground anymore");
			return;
		}
		
		// Get data
		RssService rss = App.instance().getRss();
		if (reload) {
			CustomizeService customize = App.instance().getCustomize();
			
			String rss_url = customize.getRssUrl();
			Log.d(TAG, "Rss url: "+rss_url);
			rss.load(rss_url);
		}

		if (rss.hasRssFeed()) {
			Log.d(TAG, "rss.hasRssFeed() == true");
			// Links and the click listener are set only when the feed's timestamp differs from the
			// one last applied.
			if (rss.getLoadTS()!=links_load_ts) {
				// Set links
				links_flip_view.setLinks(rss.getRssFeed());
				links_flip_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppGui.instance().showActivity(AppActivityTypes.RSS_LIST);
					}
				});
				links_load_ts = rss.getLoadTS();
			} else {
				Log.d(TAG, "Timestamps match, links_load_ts:"+links_load_ts);
			}
			links_flip_view.setVisibility(View.VISIBLE);
		} else {
			// Hide if had loaded, but has no results
			Log.d(TAG, "rss.hasRssFeed() == false");
			// With no feed the view is cleared and hidden, so it takes no layout space.
			links_flip_view.clear();
			links_flip_view.setVisibility(View.GONE);
		}
	}

}
