/*
 * Runs the main map screen, keeping the map fragment, four control buttons and the wind and
 * weather drawers in step with the server poller, weather poller and heading updates. onResume
 * subscribes to both pollers, seeds the widgets and starts weather polling. onResumeFragments puts
 * track control in map mode, restores drawer state and refreshes the buttons. onPause undoes the
 * subscriptions, saves and commits drawer state, and drops to background tracking unless another
 * app screen is taking over. Static helpers let other screens open the add-tag/record menu or
 * focus a tag, record or gallery item on the map, first offering to reset a layer that filters it
 * out.
 */
package com.ixdatia.gui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnSmoothHeadingChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.geo.SmoothHeadingService;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.common.services.CustomValues;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.weather.OnWeatherChangedListener;
import com.ixdatia.common.weather.WeatherPollerService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseMapActivity;
import com.ixdatia.gui.activities.helpers.GroupSetInteractionHelper;
import com.ixdatia.gui.activities.helpers.NotificationHelper;
import com.ixdatia.gui.activities.helpers.UserStateHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.buttons.AutoCenterRotateCtrlBtn;
import com.ixdatia.gui.controls.buttons.ConnectionCtrlBtn;
import com.ixdatia.gui.controls.buttons.GroupCtrlBtn;
import com.ixdatia.gui.controls.buttons.UserStateCtrlBtn;
import com.ixdatia.gui.controls.popup.QuickActionItem;
import com.ixdatia.gui.controls.popup.QuickActions;
import com.ixdatia.gui.controls.widgets.WeatherWidget;
import com.ixdatia.gui.controls.widgets.WidgetDrawer;
import com.ixdatia.gui.controls.widgets.WindWidget;
import com.ixdatia.gui.fragments.MapFragment;
import com.ixdatia.hunting.R;

public class MapActivity extends BaseMapActivity implements 
	MapFragment.MapFragmentListener, 
	View.OnClickListener, 
	View.OnLongClickListener, 
	GestureDetector.OnGestureListener, 
	ServerPollerService.OnServerPollerResultsListener, 
	OnSmoothHeadingChangedListener,
	OnWeatherChangedListener {

	public static final String TAG = "MapActivity";	
	/**
	 * These three keys store the drawer and forecast visibility in CustomValues; save and restore
	 * must use the same keys.
	 */
	public static final String MAP_WIND = "map_wind";
	public static final String MAP_WEATHER = "map_weather";
	public static final String MAP_WEATHER_FORECAST = "map_weather_forecast";
	
	// user interface 
	private WeatherWidget widget_weather;
	private WidgetDrawer drawer_weather;
	private WindWidget widget_wind;
	private WidgetDrawer drawer_wind;
	
	private AutoCenterRotateCtrlBtn btn_auto_center_rotate;	
	private UserStateCtrlBtn btn_user_state;
	private GroupCtrlBtn btn_group;	
	private ConnectionCtrlBtn btn_connection;
	private MapFragment map_fragment;
	
	// objects
	private TrackControlService track_control;
	private CustomValuesService custom_values;
	
	/**
	 * A single reusable runnable, posted through runOnUiThread so the button updates run on the UI
	 * thread whatever thread delivers the poller results.
	 */
	private Runnable server_poller_results_runnable = new Runnable() {
		@Override
		public void run() {
			NotificationHelper.updateConnectionBtn(btn_connection);
			GroupSetInteractionHelper.updateGroupBtn(btn_group);
		}
	};
	
	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.MAP;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.map_map); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		Log.d(TAG, "super.onCreate() end");		
		// If the activity is already finishing after super.onCreate, no layout is inflated and
		// every view and service field stays null.
		if(!isFinishing()) {
			setContentView(R.layout.activity_map);

			map_fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			
			btn_user_state = (UserStateCtrlBtn) findViewById(R.id.btn_user_state);
			btn_user_state.setOnClickListener(this);
			btn_user_state.setOnLongClickListener(this);

			btn_group = (GroupCtrlBtn) findViewById(R.id.btn_group);
			btn_group.setOnClickListener(this);
			btn_group.setOnLongClickListener(this);
			
			btn_auto_center_rotate = (AutoCenterRotateCtrlBtn) findViewById(R.id.btn_auto_center);
			btn_auto_center_rotate.setOnClickListener(this);
			btn_auto_center_rotate.setOnLongClickListener(this);
			
			btn_connection = (ConnectionCtrlBtn) findViewById(R.id.btn_connection);
			btn_connection.setOnClickListener(this);
			btn_connection.setOnLongClickListener(this);

			drawer_wind = (WidgetDrawer) findViewById(R.id.drawer_wind);
			widget_wind = (WindWidget) findViewById(R.id.widget_wind);
			widget_wind.setMapFragment(map_fragment);
			
			drawer_weather = (WidgetDrawer) findViewById(R.id.drawer_weather);
			widget_weather = (WeatherWidget) findViewById(R.id.widget_weather);

			// objects
			track_control = App.instance().getTrackControl();
			custom_values = App.instance().getCustomValues();
		}
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume() - start");
		
		ServerPollerService server_poller = App.instance().getPoller();
		server_poller.addResultsListener(this);
		
		WeatherPollerService weather_poller = App.instance().getWeatherPoller();
		// Both widgets get the current weather before the listener is added, so they show the last
		// known values at once instead of waiting for the next change.
		widget_wind.setWind(weather_poller.getWeather());
		widget_weather.setWeather(weather_poller.getWeather());
		widget_weather.requestLayout();
		weather_poller.addListener(this);
		weather_poller.start();
		
		super.onResume();
		
		// The wake lock taken here is paired with the release in onPause.
		App.instance().getPower().acquireWakeLock();	
		Log.d(TAG, "onResume() - end");
	}
 
	@Override
	protected void onResumeFragments() {
		Log.d(TAG, "onResumeFragments()");
		
		super.onResumeFragments();
		
		try {
			// Setting the mode and restoring state share one try block; the button refresh has its
			// own, so a failure here is logged and shown but the buttons still update.
			track_control.setMode(TrackControlService.MODE_MAP);			
			// restore map state
			restoreMapActivityState(custom_values);			
		}
		catch(Throwable ex) {
			AppExceptionHandler.logError(ex, "MapActivity.onResumeFragments() - 1");
			MessageBox.show(ex);
		}
		
		try {
			updateAutoCenterRotateBtn();
			updateUserStateBtn();
			GroupSetInteractionHelper.updateGroupBtn(btn_group);
			NotificationHelper.updateConnectionBtn(btn_connection);
			
			// The map is taken off topmost during a long-press popup and put back here and in that
			// popup's dismiss listener.
			map_fragment.setMapTopmost(true);
		}
		catch(Throwable ex) {
			AppExceptionHandler.logError(ex, "MapActivity.onResumeFragments() - 2");
			MessageBox.show(ex);
		}
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause() - start");

		// dismiss all Dialogs
		AppGui.instance().dismissShowingDialogs();
		// ServerPoller
		ServerPollerService server_poller = App.instance().getPoller();
		server_poller.removeResultsListener(this);
		
		// WeatherPoller
		WeatherPollerService weather_poller = App.instance().getWeatherPoller();
		weather_poller.removeListener(this);
		weather_poller.stop();
		
		// save map state
		saveMapActivityState(custom_values);
		// saveMapActivityState only puts values; the commit here follows it so they are written as
		// the screen pauses.
		custom_values.commit();
		
		super.onPause();
		
		App.instance().getPower().releaseWakeLock();
		
		// When the app is only switching to another of its own screens, the track mode is left for
		// that screen to set; otherwise tracking switches to background mode.
		if(!AppGui.instance().isActivityChanging()) {
			Log.d(TAG, "app goes to background, go to background mode");
			track_control.setMode(TrackControlService.MODE_BACKGROUND);
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// --- Save and Restore State
	// --------------------------------------------------------------------------------------------
	public void saveMapActivityState(CustomValues custom_values) {
		Log.d(TAG, "saveMapActivityState()");
		
		// A null CustomValues skips saving entirely; restoreMapActivityState treats null the same
		// way.
		if(custom_values != null) {		
			custom_values.putBoolean(MAP_WIND, drawer_wind.isOpened());
			custom_values.putBoolean(MAP_WEATHER, drawer_weather.isOpened());
			custom_values.putBoolean(MAP_WEATHER_FORECAST, widget_weather.isForecastVisible());
		}
	}
	
	public void restoreMapActivityState(CustomValues custom_values) {
		Log.d(TAG, "restoreMapActivityState()");
		
		if(custom_values != null) {		
			AccountService account = App.instance().getAccount();
			SettingsService settings = App.instance().getSettings();
			
			drawer_wind.setOpened(custom_values.getBoolean(MAP_WIND, false));
			// The forecast is allowed for any non-basic account, or for a basic one in demo mode;
			// for example, basic with demo off gives false and basic with demo on gives true.
			boolean weather_forecast_allowed =  !account.isEffectiveBasic() || settings.isDemoMode();
			widget_weather.setForecastAllowed(weather_forecast_allowed);
			drawer_weather.setOpened(custom_values.getBoolean(MAP_WEATHER, false));
			// The stored flag defaults to the allowed value and is ANDed with it, so a saved true
			// still hides the forecast once it is no longer allowed (true AND false gives false).
			widget_weather.setForecastVisible(custom_values.getBoolean(MAP_WEATHER_FORECAST, weather_forecast_allowed) && weather_forecast_allowed);
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// --- OnClickListener
	// --------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick()");
		
		// Views are matched by reference to the bound buttons; any other view hits AppAssert.fire.
		if(v == btn_user_state) {
			UserStateHelper.showUserStateUI();
		}
		else if(v == btn_group) {
			GroupSetInteractionHelper.showGroupInfoUI();
		}
		else if(v == btn_auto_center_rotate) {
			map_fragment.toggleAutoCenterRotate();
			updateAutoCenterRotateBtn();
		}
		else if(v == btn_connection) {
			NotificationHelper.toggleConnectionState();
		}
		else {
			AppAssert.fire();
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		Log.d(TAG, "onLongClick()");
		// Only the four buttons return true, so long clicks on any other view are reported as not
		// handled.
		boolean processed = false;
		
		if(v == btn_user_state) {
			AppGui.instance().showQuickInfo(btn_user_state, R.string.quick_info_user_state);
			processed = true;
		}
		else if(v == btn_group) {
			AppGui.instance().showQuickInfo(btn_group, R.string.quick_info_group);
			processed = true;
		}
		else if(v == btn_auto_center_rotate) {
			AppGui.instance().showQuickInfo(btn_auto_center_rotate, R.string.quick_info_auto_center);
			processed = true;
		}
		else if(v == btn_connection) {
			AppGui.instance().showQuickInfo(btn_connection, R.string.quick_info_connection);
			processed = true;
		}
		
		return processed;
	}
	
	// --------------------------------------------------------------------------------------------
	// --- OnGestureListener
	// --------------------------------------------------------------------------------------------
	@Override
	public boolean onDown(MotionEvent e) {
		// This and the other gesture callbacks return false and consume nothing; only onLongPress
		// acts.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {	
		Log.i(TAG, "onLongPress(), e:" + e);
		
		App.instance().getTooltip().suppressTooltip("longtap_tag_or_record", true);
		   
		int x = (int)e.getX();
		int y = (int)e.getY();
		
		// A press that maps to no geographic point does nothing; otherwise the map stays
		// non-topmost until the popup is dismissed.
		final GeoPoint point = map_fragment.getPointFromScreen(x, y);
		if(point != null) {
			map_fragment.setMapTopmost(false);
			performAdd(map_fragment.getView(), x, y, map_fragment.getPointFromScreen(x, y), new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// restore map state after long click
					map_fragment.setMapTopmost(true);
				}
			});
		}
	} 

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	// --------------------------------------------------------------------------------------------
	// --- OnServerPollerResultsListener
	// --------------------------------------------------------------------------------------------
	@Override
	public void onServerPollerResults(ServerPollerService server_poller, ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt) {
		Log.d(TAG, "onServerPollerResults()");		
		// The runnable is handed to runOnUiThread, so the button updates it makes run on the UI
		// thread.
		runOnUiThread(server_poller_results_runnable);
	}

	// --------------------------------------------------------------------------------------------
	// --- OnSmoothHeadingChangedListener
	// --------------------------------------------------------------------------------------------
	@Override
	public void onSmoothHeadingChanged(SmoothHeadingService smooth_heading) {
		// The wind widget is redrawn on heading changes only while its drawer is open and the map
		// auto-rotates; otherwise the change is ignored.
		if(drawer_wind.isOpened() && map_fragment.isAutoRotate()) {
			widget_wind.invalidate();
		}
	}

	// --------------------------------------------------------------------------------------------
	// --- OnWeatherChangedListener
	// --------------------------------------------------------------------------------------------
	@Override
	public void onWeatherChanged(WeatherInfoV3 weather) {		
		widget_wind.setWind(weather);
		widget_weather.setWeather(weather);
		widget_weather.requestLayout();
	}
	
	@Override
	public void onMapRotationTiltReset() {
		updateAutoCenterRotateBtn();
	}

	// --------------------------------------------------------------------------------------------
	// --- MapFragmentListener
	// --------------------------------------------------------------------------------------------
	@Override
	public void onCameraPositionChanged() {
		// A camera move refreshes the wind widget only while its drawer is open.
		if(drawer_wind.isOpened()) {
			widget_wind.refresh();
		}
	}

	
	// --------------------------------------------------------------------------------------------
	// --- Utils
	// --------------------------------------------------------------------------------------------
	private void updateAutoCenterRotateBtn() {		
		// Auto-center plus auto-rotate gives ROTATE, and auto-center alone gives CENTER;
		// auto-rotate without auto-center falls through to OFF.
		if(map_fragment.isAutoCenter() && map_fragment.isAutoRotate()) {
			btn_auto_center_rotate.setState("ROTATE");
		}
		else if(map_fragment.isAutoCenter()) {
			btn_auto_center_rotate.setState("CENTER");
		}
		else {
			btn_auto_center_rotate.setState("OFF");
		}
	}
	
	private void updateUserStateBtn() {
		btn_user_state.updateState();
	}

	/**
	 * Builds and shows an add-tag/add-record popup at the given screen position. A null point
	 * switches both labels to their generic texts and passes null on to the editor that is opened.
	 * The popup is built on AppGui's current activity, and on_dismiss is optional.
	 */
	public static void performAdd(View view, int x, int y, final GeoPoint point, PopupWindow.OnDismissListener on_dismiss) {		
		QuickActionItem add_tag_item = new QuickActionItem();
		add_tag_item.setIcon(R.drawable.icon_tag_add);
		if(point != null) {
			add_tag_item.setText(R.string.tag_add_new_here);
		}
		else {
			add_tag_item.setText(R.string.tag_add_new);
		}
		
		QuickActionItem add_record_item = new QuickActionItem();
		add_record_item.setIcon(R.drawable.icon_journal_add);
		if(point != null) {
			add_record_item.setText(R.string.journal_add_new_here);
		}
		else {
			add_record_item.setText(R.string.journal_add_new);
		}
		
		QuickActionItem fixed_position_item = new QuickActionItem();
		
		QuickActions quick_actions = new QuickActions(AppGui.instance().currentActivity());
		quick_actions.addItem(add_tag_item);
		quick_actions.addItem(add_record_item);
		if(on_dismiss != null) {
			quick_actions.setOnDismissListener(on_dismiss);
		}
		
		quick_actions.setOnActionItemClickListener(new QuickActions.OnQuickActionItemClickListener() {
			@Override
			public void onQuickActionItemClick(QuickActionItem item, int pos) {
				// Items are matched by reference against the instances created above.
				if(item == add_tag_item) {
					TagEditActivity.showWithNewTag(point);
				}
				else if(item == add_record_item) {
					RecordEditActivity.showWithNewRecord(point);
				}
				else if(item == fixed_position_item) {
					OrientationService orientation = App.instance().getOrientation(); 
					if(orientation.hasFixedPosition()) {					
						orientation.setFixedPosition(null);
					}
					else {
						orientation.setFixedPosition(point);
					}
				}
				else {
					AppAssert.fire();
				}
			}
		});
		
		AppGui.instance().showQuickActions(quick_actions, view, x, y);
	}
	
	public static void findOnMap(TagInfo tag) {
		if(tag != null) {
			Log.d(TAG, "findOnMap(), tag:" + tag);
			
			// An expired tag only produces a warning and is never focused.
			if(tag.isExpired()) {
				// expired Tag is not visible
				MessageBox.showWarning(R.string.tag_unvisible_expired);
			}
			else {
				final LayersService layers = App.instance().getLayers();
				// A visible tag is focused directly. Otherwise a yes/no dialog resets the whole
				// tags layer and saves it before focusing, and no listener is given for the No
				// button.
				if(layers.isTagVisible(tag)) {
					// if Tag is visible - focus on it
					App.instance().getTags().setFocused(tag);
					AppGui.instance().showActivity(AppActivityTypes.MAP);
				}
				else {
					// Tag filtered - show reset layer dialog
					MessageBox.showYesNo(
							R.string.tag_unvisible_reset_layer_question, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// reset layer
									layers.getTagsLayerInfo().reset();
									layers.save();					
									
									// focus on Tag
									App.instance().getTags().setFocused(tag);
									AppGui.instance().showActivity(AppActivityTypes.MAP);
								}
							}, 
							null);
				}
			}	
		}
	}
	
	public static void findOnMap(final RecordInfo record) {
		if(record != null) {
			Log.d(TAG, "findOnMap(), record:" + record);
			
			final LayersService layers = App.instance().getLayers();
			// Follows the tag overload: focus directly if visible, otherwise offer to reset and
			// save the records layer first; there is no expiry check here.
			if(layers.isRecordVisible(record)) {
				App.instance().getRecords().setFocused(record);
				AppGui.instance().showActivity(AppActivityTypes.MAP);
			}
			else {
				MessageBox.showYesNo(
						R.string.record_unvisible_reset_layer_question, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								layers.getRecordsLayerInfo().reset();
								layers.save();

								App.instance().getRecords().setFocused(record);
								AppGui.instance().showActivity(AppActivityTypes.MAP);
							}
						}, 
						null);
			}
		}
	}
	
	public static void findOnMap(GalleryInfo item) {
		if(item != null) {
			Log.d(TAG, "findOnMap(), item:" + item);						
			// Gallery items are focused with no expiry or layer visibility check.
			App.instance().getGallery().setFocused(item);
			AppGui.instance().showActivity(AppActivityTypes.MAP);
		}
	}
}
