/*
 * Picks a one-time hint to show for each app event. Each tooltip is wrapped in a record that sits
 * in a key map for lookup and in a per-event queue kept ordered by last shown date, then priority.
 * Callers ask queryTooltip for the next eligible hint of an event, then must report it through
 * setTooltipShown. That moves the record to the back of its queue and advances both the queue-wide
 * and the service-wide "last shown" times. Six tooltips are registered in the constructor, more
 * arrive from a delayed server download, and stop persists suppression flags and shown dates
 * through the custom values store.
 */
package com.ixdatia.common.settings;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.model.TooltipInfo;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.TooltipsResponse;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TooltipServiceImpl implements TooltipService {

	public static final String TAG = "TooltipServiceImpl";
	/**
	 * Both waits are five minutes (300000 ms); normal priority checks the per-queue time first and
	 * the service-wide time second, while low priority checks only the service-wide time.
	 */
	static final long NORMAL_TIMEOUT = 5 * 60 * 1000;
	static final long LOW_TIMEOUT = 5 * 60 * 1000;
	
	private OrientationService orientation;
	private CustomValuesService custom_values;
	private Runnable download_server_tooltips;
	private Handler handler;
	
	private TooltipKeyMap tooltip_key_map = new TooltipKeyMap();							// all tooltips keyed by key code
	private TooltipEventMap tooltip_event_map = new TooltipEventMap();						// all tooltips listed by event+subtype
	/**
	 * Updated only by setTooltipShown, so it spans all queues; starting at epoch 0 lets the first
	 * low or normal check pass at once.
	 */
	private Date last_shown = new Date(0);													// last invoked tooltip date
	
	/**
	 * Map key pairing an event code with a subtype; equals and hashCode both use the two ints, so
	 * a freshly built Event finds the queue registered earlier.
	 */
	class Event {
		int eventcode, subtype;
		int getEventCode() {
			return eventcode;
		}
		int getSubtype() {
			return subtype;
		}
		Event(int eventcode, int subtype) {
			this.eventcode = eventcode;
			this.subtype = subtype;
		}
		@Override
		public boolean equals(Object o) {
	        if (this == o) return true;
	        if (o == null || getClass() != o.getClass()) return false;

	        Event event = (Event)o;
	        return (eventcode == event.eventcode && subtype == event.subtype);
	    }
		@Override
		public int hashCode() {
			// Example: code 2, subtype 3 hashes to 2 + 93 = 95; different pairs may collide, which
			// equals resolves.
			return eventcode + subtype * 31;
		}
	}
	
	class TooltipEventMap extends HashMap<Event, TooltipQueue> {
		/**
		 * Lazily creates the queue for an event, so registration needs no prior setup step per
		 * event.
		 */
		TooltipQueue getOrCreate(Event event) {
			TooltipQueue queue;
			if (containsKey(event)) {
				queue = get(event);
			}
			else {
				queue = new TooltipQueue();
				put(event, queue);
			}
			return queue;
		}
	}
	
	class TooltipKeyMap extends HashMap<String, TooltipRecord> {
	}
	
	class TooltipQueue extends ArrayList<TooltipRecord> {		// ordered by which record should be shown next
		/**
		 * Time this queue last had a record marked shown; starts at epoch 0 so the first
		 * normal-priority hint is not held back.
		 */
		private Date last_shown = new Date(0);
		
		void addRecord(TooltipRecord record) {	// by order it should be shown next
			// The back reference is what setShown uses to reorder the record within this queue.
			record.setParent(this);
			
			// find location by order 
			TooltipRecord r;
			// Walk past records shown earlier, or shown at the same time with equal or higher
			// priority, and insert before the first that is later or lower. Equal priority thus
			// keeps arrival order (normal_0, normal_1, normal_2 in the self-check), and a record
			// just shown has the newest date and lands at the end.
			for (int i = 0; i < this.size(); i++) {
				r = this.get(i); 
				if ((r.shown_date.compareTo(record.shown_date) < 0) ||									// queue records has shown earlier - going further
					(r.shown_date.compareTo(record.shown_date) == 0 && r.priority >= record.priority))	// queue tooltip has higher priority - going further
					continue;				
				this.add(i, record);			// see location, insert here and return
				return;
			}
			this.add(record);					// put to the end
		}
		/**
		 * Remove then re-insert so the new shown_date decides the position; remove matches by
		 * identity because TooltipRecord does not override equals.
		 */
		void reorderRecord(TooltipRecord record) {
			this.remove(record);				// remove
			this.addRecord(record);				// and add again
		}
		/**
		 * @return the first record that may be shown now, or null.
		 */
		TooltipRecord queryRecord() {
			// queue is ordered by shown_date (from earlier to later), priority (from high to low) 
			long current_time = new Date().getTime();
			// Scans in queue order, so among eligible records the earliest-shown, highest-priority
			// one wins; returns null on an empty queue or when every record is shown, suppressed
			// or held by its wait.
			for (int i = 0; i < this.size(); i++) {
				TooltipRecord r = this.get(i);
				if (r.shown || r.suppressed)								// ignore shown or suppressed
					continue;
				// High priority is returned at once, with no time check.
				if (r.priority >= PRIORITY_HIGH)										// high priority is returned without delay
					return r;
				else {
					// Normal priority needs five minutes to have passed since this queue last
					// showed a tooltip. If that check fails, the service-wide check below still
					// gets a chance.
					if (r.priority >= PRIORITY_NORMAL) {
						long delta = current_time - last_shown.getTime();
						if (delta > NORMAL_TIMEOUT)
							return r;
					}
					// Low-priority records depend on this check alone.
					long delta = current_time - TooltipServiceImpl.this.last_shown.getTime();
					if (delta > LOW_TIMEOUT)
						return r;
				}
			}
			return null;
		}
		@Override
		public String toString() {
			return super.toString();
		}
	}
	
	/**
	 * Mutable state for one registered tooltip; shown covers only this run, while suppressed and
	 * shown_date are loaded from and saved to the custom values store.
	 */
	class TooltipRecord {
		TooltipInfo tooltip;
		boolean shown, suppressed;
		int priority;
		Date shown_date;
		TooltipQueue parent;
		TooltipQueue getParent() {
			return parent;
		}
		void setParent(TooltipQueue parent) {
			this.parent = parent;
		}
		TooltipInfo getTooltip() {
			return tooltip;
		}
		TooltipRecord(TooltipInfo tooltip, int priority) {
			this.tooltip = tooltip;
			this.priority = priority;
			shown = false;
			// Defaults make an unknown key count as not suppressed and never shown (epoch 0),
			// which sorts it ahead of any shown record.
			suppressed = custom_values.getBoolean(getSuppressedKey(tooltip.getKey()), false);				// read suppressed property from custom values storage
			shown_date = new Date(custom_values.getLong(getLastShownKey(tooltip.getKey()), 0));		// last shown data, use 0 when not found (was never shown)
		}
		/**
		 * Requires a parent, which addRecord sets; the date must change before reorderRecord
		 * because placement in the queue is decided by shown_date.
		 */
		void setShown() {
			shown = true;
			shown_date = new Date();				// now
			parent.reorderRecord(this);				// reorder queue			
			parent.last_shown = new Date();
		}
		void setSuppressed(boolean suppressed) {
			this.suppressed = suppressed;
		}
		void save() {
			// Only a set flag and a nonzero date are written; nothing is removed from the store.
			if (suppressed)
				custom_values.putBoolean(getSuppressedKey(tooltip.getKey()), true);						// save only suppressed and last shown date
			if (shown_date.getTime() != 0)
				custom_values.putLong(getLastShownKey(tooltip.getKey()), shown_date.getTime());
		}
		/**
		 * Store keys are derived from the tooltip key, e.g. "hunt_table" gives
		 * "hunt_table_dont_show" and "hunt_table_shown_date".
		 */
		String getSuppressedKey(String tooltip_key) {
			return tooltip_key + "_dont_show";
		}
		String getLastShownKey(String tooltip_key) {
			return tooltip_key + "_shown_date";
		}
	}
	
	public TooltipServiceImpl(CustomValuesService custom_values, OrientationService orientation) {
		Log.d(TAG, "TooltipServiceImpl()");
		this.custom_values = custom_values;
		this.orientation = orientation;
		
		// available for DASHBOARD only:
		registerTooltip(ACTIVITY_SHOWN,	AppActivityTypes.DASHBOARD.getCode(), 
						new TooltipInfo("longtap_quick_info", R.string.tooltip_longtap_quick_info), 		
						PRIORITY_NORMAL);
		
		// available for MAP only:
		registerTooltip(ACTIVITY_SHOWN,	AppActivityTypes.MAP.getCode(), 
						new TooltipInfo("longtap_tag_or_record", R.string.tooltip_longtap_tag_or_record), 
						PRIORITY_NORMAL);
		registerTooltip(ACTIVITY_SHOWN,	AppActivityTypes.MAP.getCode(), 
				 		new TooltipInfo("hunting_areas", R.string.tooltip_hunting_areas), 
				 		PRIORITY_NORMAL);				
		
		// available MAP POSITION tooltip:
		registerTooltip(ACTIVITY_SHOWN,	AppActivityTypes.MAP_POSITION.getCode(), 
 				 		new TooltipInfo("change_position", R.string.tooltip_change_position), 
 				 		PRIORITY_NORMAL);
		
		registerTooltip(LINKS_LOADED,
				0,			
				new TooltipInfo("links_submit", R.string.tooltip_links_submit), 
				PRIORITY_NORMAL);
		
		registerTooltip(HUNT_TABLE_LOADED,
				0,			
				new TooltipInfo("hunt_table", R.string.tooltip_hunt_table), 
				PRIORITY_NORMAL);
		
		// Queued last, after the built-in tooltips exist; server tooltips join the same maps when
		// the download finishes.
		postDownloadServerTooltips();
	}
	
	/**
	 * Self-check of queue ordering; the asserted positions assume none of these keys has a stored
	 * shown date. Nine records inserted in mixed order come out grouped high, normal, low, with
	 * arrival order kept in each group. Marking the head shown moves it to the end, and marking
	 * normal_1 afterwards puts it behind high_0 because its date is newer or equal with lower
	 * priority.
	 */
	private void testTooltipQueue() {
		TooltipQueue q = new TooltipQueue();
		
		q.addRecord(new TooltipRecord(new TooltipInfo("low_0", 0), PRIORITY_LOW));
		q.addRecord(new TooltipRecord(new TooltipInfo("normal_0", 0), PRIORITY_NORMAL));
		q.addRecord(new TooltipRecord(new TooltipInfo("high_0", 0), PRIORITY_HIGH));
		q.addRecord(new TooltipRecord(new TooltipInfo("high_1", 0), PRIORITY_HIGH));
		q.addRecord(new TooltipRecord(new TooltipInfo("low_1", 0), PRIORITY_LOW));
		q.addRecord(new TooltipRecord(new TooltipInfo("normal_1", 0), PRIORITY_NORMAL));
		q.addRecord(new TooltipRecord(new TooltipInfo("normal_2", 0), PRIORITY_NORMAL));
		q.addRecord(new TooltipRecord(new TooltipInfo("low_2", 0), PRIORITY_LOW));
		q.addRecord(new TooltipRecord(new TooltipInfo("high_2", 0), PRIORITY_HIGH));
		
		AppAssert.areEqual(q.get(0).getTooltip().getKey(), "high_0");
		AppAssert.areEqual(q.get(1).getTooltip().getKey(), "high_1");
		AppAssert.areEqual(q.get(2).getTooltip().getKey(), "high_2");
		AppAssert.areEqual(q.get(3).getTooltip().getKey(), "normal_0");				
		AppAssert.areEqual(q.get(4).getTooltip().getKey(), "normal_1");	
		AppAssert.areEqual(q.get(5).getTooltip().getKey(), "normal_2");
		AppAssert.areEqual(q.get(6).getTooltip().getKey(), "low_0");
		AppAssert.areEqual(q.get(7).getTooltip().getKey(), "low_1");				
		AppAssert.areEqual(q.get(8).getTooltip().getKey(), "low_2");
		
		q.get(0).setShown();
		
		AppAssert.areEqual(q.get(0).getTooltip().getKey(), "high_1");
		AppAssert.areEqual(q.get(1).getTooltip().getKey(), "high_2");				
		AppAssert.areEqual(q.get(2).getTooltip().getKey(), "normal_0");
		AppAssert.areEqual(q.get(3).getTooltip().getKey(), "normal_1");
		AppAssert.areEqual(q.get(4).getTooltip().getKey(), "normal_2");			
		AppAssert.areEqual(q.get(5).getTooltip().getKey(), "low_0");
		AppAssert.areEqual(q.get(6).getTooltip().getKey(), "low_1");
		AppAssert.areEqual(q.get(7).getTooltip().getKey(), "low_2");
		AppAssert.areEqual(q.get(8).getTooltip().getKey(), "high_0");
		
		q.get(3).setShown();
		
		AppAssert.areEqual(q.get(0).getTooltip().getKey(), "high_1");
		AppAssert.areEqual(q.get(1).getTooltip().getKey(), "high_2");				
		AppAssert.areEqual(q.get(2).getTooltip().getKey(), "normal_0");
		AppAssert.areEqual(q.get(3).getTooltip().getKey(), "normal_2");
		AppAssert.areEqual(q.get(4).getTooltip().getKey(), "low_0");			
		AppAssert.areEqual(q.get(5).getTooltip().getKey(), "low_1");
		AppAssert.areEqual(q.get(6).getTooltip().getKey(), "low_2");
		AppAssert.areEqual(q.get(7).getTooltip().getKey(), "high_0");
		AppAssert.areEqual(q.get(8).getTooltip().getKey(), "normal_1");
		
	}
	
	@Override
	public void registerTooltip(int eventcode, int subtype, TooltipInfo tooltip, int priority) {
		TooltipRecord record;
		record = new TooltipRecord(tooltip, priority);
		// A second registration with the same key replaces the map entry, so setTooltipShown and
		// stop then reach only the newest record while the earlier one stays in its queue.
		tooltip_key_map.put(tooltip.getKey(), record);
		
		// put into the requested queue
		Event event = new Event(eventcode, subtype);
		TooltipQueue queue = tooltip_event_map.getOrCreate(event);		
		queue.addRecord(record);
	}
	
	@Override
	public TooltipInfo queryTooltip(int eventcode, int subtype) {
		// check queue for eventcode, subtype and return max priority tooltip which was not already shown
		TooltipInfo tooltip = null;
		TooltipRecord record;		
		// Map and camera screens get no tooltip while the current position is not accurate; null
		// is returned before any queue lookup.
		if (!canQueryTooltip(eventcode, subtype))
			return tooltip;
		
		Event event = new Event(eventcode, subtype);
		TooltipQueue queue = tooltip_event_map.get(event);
		if(queue != null) {
			// Querying does not mark the record; the same tooltip comes back until setTooltipShown
			// is called with its key.
			record = queue.queryRecord();
			if (record != null)
				tooltip = record.getTooltip();
		}
		return tooltip;
	}
	
	private boolean canQueryTooltip(int eventcode, int subtype) {
		if ((eventcode == ACTIVITY_SHOWN) && 
			(subtype == AppActivityTypes.MAP.getCode() || subtype == AppActivityTypes.CAMERA.getCode()) &&
			!orientation.isCurrentPositionAccurate()) {
			return false;
		}
		return true;
	}
	
	@Override
	public void setTooltipShown(String key) {
		TooltipRecord record = tooltip_key_map.get(key);
		// An unknown key gives a null record and a NullPointerException here.
		record.setShown();
		// Holds back low-priority hints of every queue for five minutes; normal ones in other
		// queues can still pass on their own queue time.
		last_shown = new Date();
	}
	
	@Override
	public void suppressTooltip(String key, boolean suppress) {
		TooltipRecord record = tooltip_key_map.get(key);
		// Takes effect on the next queryRecord; persisted only at stop, and only when true.
		record.setSuppressed(suppress);
	}
	
	@Override
	public void stop() {
		if (handler != null) {
			// Only a still-pending post is removed; a download task already executing is not
			// touched here.
			handler.removeCallbacks(download_server_tooltips);
		}
		
		// save suppressed and shown last date info
		for (TooltipRecord r : tooltip_key_map.values()) {
			r.save();
		}
	}	
	
	class DownloadServerTooltipsTask extends AsyncTask<Void, Void, Void> {
		
		private Throwable error;
		private String culture_code, account_type, version, os_version;
		private TooltipsResponse tooltips;
		
		private double latitude, longitude;
		
		/**
		 * Runs on the thread that creates the task, gathering request parameters before the
		 * background step; with no known position, latitude and longitude are sent as 0.
		 */
		public DownloadServerTooltipsTask() {
			SettingsService settings_service = App.instance().getSettings();
			AccountService account_service = App.instance().getAccount();
			OrientationService orientation = App.instance().getOrientation();
			
			GeoPoint current_position = orientation.getPosition(false);	// last acceptable location
			
			culture_code = settings_service.getCulture();
			latitude = current_position != null ? current_position.getLatitude() : 0;
			longitude = current_position != null ? current_position.getLongitude() : 0;
			account_type = account_service.effectiveAccountType();
			version = settings_service.getVersion();
			os_version = settings_service.getOSVersion();
		}

		@Override
	    protected Void doInBackground(Void... voids) {
	    	ServerProtocol server = App.instance().getProtocol();
	    	try {
	    		// Any Throwable is kept in error so onPostExecute can log it instead of the
	    		// background thread failing.
	    		this.tooltips = server.Tooltips(culture_code, latitude, longitude, account_type, version, os_version);
	    	} catch (Throwable e) {
				e.printStackTrace();
				error = e;
	    	}
	    	return null;
	    }
		
		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			
			// Runs on the main thread after doInBackground; each returned entry goes through
			// registerTooltip, so it gets the same stored state and queue ordering as the built-in
			// ones.
			if (error == null) {
				if (AppCode.isOK(tooltips.code)) {
					for (TooltipsResponse.TooltipResponse tr : tooltips.tooltips) {
						registerTooltip(tr.EventCode, tr.SubType, new TooltipInfo(tr.Key, tr.Text), tr.Priority);						
					}
					
				} else {
					Log.i(TAG, "Download error: " + tooltips.message);
				}
			}
			else {
				Log.i(TAG, error.toString());
			}
		}
	}
	
	private void postDownloadServerTooltips() {
		// The guard gives one Handler and one scheduled download per service instance; the Handler
		// is bound to the looper of the constructing thread.
		if (handler == null) {
			handler = new Handler();
			download_server_tooltips = new Runnable() {
				public void run() {
					new DownloadServerTooltipsTask().execute();
				}
			};
			handler.postDelayed(download_server_tooltips, DOWNLOAD_SERVER_TOOLTIPS_TIMEOUT);	// wait 3 minutes and make first download attempt
		}
	}
}
