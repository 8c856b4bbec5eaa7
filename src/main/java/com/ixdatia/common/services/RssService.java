/*
 * Loads an RSS feed in the background at most once per 15-minute window and keeps the parsed items
 * in a list for readers. load starts a LoadRssFeedTask only for a non-blank URL, when no task is
 * running and the window since the last successful load has passed. The task clears the list
 * before fetching. On success it fills the list, stamps load_ts and notifies the single listener.
 * After a failure the list stays empty and load_ts is unchanged, so the next load call retries.
 */
package com.ixdatia.common.services;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.ixdatia.common.model.LinkInfo;
import com.ixdatia.common.rss.RssFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RssService {

	public static final String TAG = "RssService";
	private final static long LOAD_PERIOD = 15 * 60 * 1000;

	public interface OnRssFeedListener {
		public void onRssFeed();
	}
	
	private OnRssFeedListener listener;
	private List<LinkInfo> list = new ArrayList<LinkInfo>();
	private long load_ts;
	private LoadRssFeedTask cur_task;
	
	public void setOnRssFeedListener(OnRssFeedListener listener) {
		this.listener = listener;
	}
	
	public void load(String rss_url) {
		Log.d(TAG, "load(), rss_url:" + rss_url);
		if (StringUtils.isBlank(rss_url)){
			return;
		}
		// elapsedRealtime is monotonic and load_ts 0 means never loaded. Example: loaded at 1 000
		// 000 ms and called at 1 500 000 ms, the gap of 500 000 is below 900 000, so nothing runs.
		if (load_ts <= 0 || SystemClock.elapsedRealtime() - load_ts >= LOAD_PERIOD) {
			if (cur_task == null) {
				cur_task = new LoadRssFeedTask(rss_url);
				cur_task.execute();				
			}
		}
	}
	
	public boolean hasRssFeed() {
		return list.size() > 0;
	}
	
	public List<LinkInfo> getRssFeed() {
		return list;
	}
	
	public long getLoadTS() {
		return load_ts;
	}
	
	private void fireOnRssFeed() {
		Log.d(TAG, "fireOnRssFeed()");
		if (listener != null) {
			listener.onRssFeed();
		}
	}
	
	class LoadRssFeedTask extends AsyncTask<Void, Void, List<LinkInfo>> {
		private Throwable error;
		private String rss_url;
		
		public LoadRssFeedTask(String rss_url) {
			this.rss_url = rss_url;
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute()");
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so hasRssFeed is false for the whole fetch and
			// stays false after a failure.
			list.clear();
		}

		@Override
		protected List<LinkInfo> doInBackground(Void... params) {
			Log.d(TAG, "doInBackground()");
			// This local shadows the outer list field; it stays null when parsing throws.
			List<LinkInfo> list = null;
			try {
				RssFeedParser parser = new RssFeedParser();
				list = parser.parse(rss_url);
			} catch (Throwable ex) {
				ex.printStackTrace();
				error = ex;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<LinkInfo> result) {
			Log.d(TAG, "onPostExecute()");
			super.onPostExecute(result);
			cur_task = null;
			// A null error means parse returned, so result is non-null; on failure the listener is
			// not called.
			if (error == null) {
				list.addAll(result);
				load_ts = SystemClock.elapsedRealtime();
				fireOnRssFeed();
			}
		}
	}
}
