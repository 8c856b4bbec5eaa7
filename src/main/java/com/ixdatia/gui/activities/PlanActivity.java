package com.ixdatia.gui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.HuntTableRecord;
import com.ixdatia.common.model.LinkInfo;
import com.ixdatia.common.model.SolunarInfo;
import com.ixdatia.common.settings.TooltipService;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.controls.DateDownUpView;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.gui.controls.flow.CircleFlowIndicator;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.gui.controls.flow.ViewFlowAdapter;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Planning screen: sun, moon, hunt table and links pages in one ViewFlow under a date chooser.
 * Sun and moon are calculated for the chosen date at the position known on resuming; the hunt
 * table and the links are loaded from the server when the user asks for them on their page.
 */
public class PlanActivity extends BaseActivity implements ViewFlow.ViewFlowPageChangeListener, DateDownUpView.OnDateChangedListener {

	public static final String TAG = "PlanActivity";
	private static final String PLAN_HELP_OVERLAY = "plan_help_overlay";

	private ViewFlowAdapter adapter;
	private List<BasePage> pages = new ArrayList<BasePage>();
	private String title;

	private SolunarInfo sl_info;
	private PlanContainer plan_container;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.PLAN;
	}

	@Override
	public String getActivityTitle() {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		setContentWithHelpOverlay(R.layout.activity_plan, R.drawable.help_overlay_fingerslide, PLAN_HELP_OVERLAY);

		DateDownUpView date_view = (DateDownUpView) findViewById(R.id.date_down_up);

		// Both the container and the sun and moon info start at the date the chooser shows.
		plan_container = new PlanContainer(date_view.getDate());
		sl_info = new SolunarInfo();
		sl_info.setDate(date_view.getDate());
		// Read again in onResume, since the position can change while the screen is paused.
		sl_info.setPosition(App.instance().getOrientation().getPosition());

		adapter = new ViewFlowAdapter();
		LayoutInflater inflater = getLayoutInflater();

		// The sun and moon pages only need a list, built here.
		ListView sun_view = new ListView(this);
		sun_view.setId(android.R.id.list);
		pages.add(new SunPage(this, sun_view, sl_info));
		adapter.addView(sun_view, R.string.sun_sun);

		ListView moon_view = new ListView(this);
		moon_view.setId(android.R.id.list);
		pages.add(new MoonPage(this, moon_view, sl_info));
		adapter.addView(moon_view, R.string.moon_moon);

		View ht_view = inflater.inflate(R.layout.view_hunttable, null);
		pages.add(new HuntTablePage(this, ht_view, plan_container));
		adapter.addView(ht_view, R.string.ht_hunt_table);

		View links_view = inflater.inflate(R.layout.view_links, null);
		pages.add(new LinksPage(this, links_view, plan_container));
		adapter.addView(links_view, R.string.link_links);

		// The first page shows until the first page-change callback.
		title = adapter.getTitle(sun_view);

		ViewFlow view_flow = (ViewFlow) findViewById(R.id.viewflow);
		view_flow.setAdapter(adapter);
		view_flow.setOnViewSwitchListener(this);

		CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindicator);
		view_flow.setFlowIndicator(indicator);

		// Set last, so a date change always finds the pages built.
		date_view.setOnDateChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set before the pages resume, so they read the current position.
		sl_info.setPosition(App.instance().getOrientation().getPosition());
		for (BasePage page : pages) {
			page.onResume();
		}
	}

	@Override
	protected void onPause() {
		// Pages pause before the activity's own onPause.
		for (BasePage page : pages) {
			page.onPause();
		}

		super.onPause();
	}

	@Override
	public void onViewFlowPageChanged(View view, int position) {
		// The first swipe also dismisses the help overlay.
		hideHelpOverlay();

		title = adapter.getTitle(view);
		updateTitle();
	}

	/**
	 * A new date recalculates sun and moon at once; hunt table data loaded for another date is no
	 * longer actual.
	 */
	@Override
	public void onChanged(Date date) {
		sl_info.setDate(date);
		plan_container.setDate(date);
		// Both inputs are updated before the refresh, so every page reads the new date.
		refreshPages();
	}

	private void refreshPages() {
		for (BasePage page : pages) {
			page.refresh();
		}
	}

	/**
	 * What the hunt table and links pages show: the loaded data and the hunt table filters. The pages
	 * only read it; after a load the pages are refreshed from here.
	 */
	public class PlanContainer {
		private Date date;
		private List<LinkInfo> links;
		private List<HuntTableRecord> ht_records;
		private boolean ht_whole_season;
		private boolean ht_allowed_only;
		private String ht_search_text;

		PlanContainer(Date date) {
			this.date = date;
		}

		void setDate(Date date) {
			this.date = date;
			// Links are kept: they depend on the position, not the date. The records become not
			// actual until they are loaded again.
			ht_records = null;
		}

		public boolean isLinksActual() {
			// Null until the first successful load; nothing in this class sets it back to null.
			return links != null;
		}

		public List<LinkInfo> getLinks() {
			return links;
		}

		public void loadLinksAsync() {
			new LoadLinksTask().execute();
		}

		public boolean isHTActual() {
			// Null records mean nothing is loaded for the current date and season.
			return ht_records != null;
		}

		/**
		 * The loaded records that pass the allowed-only filter and the search text.
		 */
		public List<HuntTableRecord> getHTRecords() {
			// The filters are applied on each call, so changing allowed-only or the search text
			// needs no reload.
			return HuntTableRecord.getResultRecords(ht_records, ht_allowed_only, ht_search_text);
		}

		/**
		 * The server answers for the season or for the date, so a change makes the records not
		 * actual.
		 */
		public void setHTWholeSeason(boolean whole_season) {
			if (ht_whole_season != whole_season) {
				ht_whole_season = whole_season;
				ht_records = null;
			}
		}

		public void setHTAllowedOnly(boolean allowed_only) {
			// Only a read filter; the loaded records stay actual.
			ht_allowed_only = allowed_only;
		}

		public void setHTSearchText(String search_text) {
			ht_search_text = search_text;
		}

		/**
		 * All loaded records of the animal, whatever the filters.
		 */
		public List<HuntTableRecord> getHTRecordsForAnimal(String animal) {
			return HuntTableRecord.getForAnimal(ht_records, animal);
		}

		public void loadHTDataAsync() {
			new LoadHTDataTask().execute();
		}
	}

	/**
	 * Loads the links off the UI thread. On failure a message shows and any links loaded earlier
	 * stay in place.
	 */
	class LoadLinksTask extends ProgressAsyncTask<Void, List<LinkInfo>> {
		private Throwable error;

		LoadLinksTask() {
			super(PlanActivity.this);
		}

		@Override
		protected List<LinkInfo> doInBackground(Void... params) {
			try {
				GeoPoint position = App.instance().getOrientation().getPosition();
				// The links are looked up for the position, which loadLinks needs.
				if (position == null) {
					throw new AppException(R.string.E_POSITION_NOT_AVAIL).asWarning();
				}
				return LinkInfo.loadLinks(position);
			} catch (Throwable ex) {
				// Any Throwable, errors included, is kept and reported in onPostExecute on the UI
				// thread.
				error = ex;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<LinkInfo> result) {
			super.onPostExecute(result);

			if (error != null) {
				AppExceptionHandler.logError(error, "LinkInfo.loadLinks()");
				MessageBox.show(error);
			} else {
				// Written only here, on the UI thread, where the pages read it.
				plan_container.links = result;
				refreshPages();
				queryAndShowTooltip(TooltipService.LINKS_LOADED);
			}
		}
	}

	/**
	 * Loads the hunt table off the UI thread. On failure a message shows and the records stay not
	 * actual.
	 */
	class LoadHTDataTask extends ProgressAsyncTask<Void, List<HuntTableRecord>> {
		private Throwable error;

		LoadHTDataTask() {
			super(PlanActivity.this);
		}

		@Override
		protected List<HuntTableRecord> doInBackground(Void... params) {
			try {
				GeoPoint position = App.instance().getOrientation().getPosition();
				// Uses the container's date and season flag as they are when the task runs.
				return HuntTableRecord.getHuntTableRecords(position, plan_container.date, plan_container.ht_whole_season, false).records;
			} catch (Throwable ex) {
				error = ex;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<HuntTableRecord> result) {
			super.onPostExecute(result);

			if (error != null) {
				AppExceptionHandler.logError(error, "HuntTableRecord.getHuntTableRecords()");
				MessageBox.show(error);
			} else {
				// Only a successful load makes the records actual again.
				plan_container.ht_records = result;
				refreshPages();
			}
		}
	}
}
