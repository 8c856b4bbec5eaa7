/*
 * Shows a Google map with area, tag, record, binoculars and party layers plus a scalebar, and
 * keeps them in step with camera moves, device position and heading, and server polling.
 * onActivityCreated builds the layers and wires the map listeners, onResume registers the service
 * listeners, applies layer visibility and reloads layer data, and onPause removes the service
 * listeners again. Camera changes redraw the layers from the data they already hold and ask the
 * server overlays service to load the visible region when zoom is at least 12. The auto_center and
 * auto_rotate flags are saved and restored with the map state. They recenter or rotate the camera
 * on position and heading events, but only while is_map_topmost is true.
 */
package com.ixdatia.gui.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.widget.PopupWindow;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OnSmoothHeadingChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.geo.SmoothHeadingService;
import com.ixdatia.common.model.AreaInfo;
import com.ixdatia.common.model.BoundingBox;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.services.CustomValues;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.RecordEditActivity;
import com.ixdatia.gui.activities.TagEditActivity;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.map.MapFragmentLayout;
import com.ixdatia.gui.controls.map.ScalebarView;
import com.ixdatia.gui.controls.map.items.AreaItem;
import com.ixdatia.gui.controls.map.items.RecordPoiItem;
import com.ixdatia.gui.controls.map.items.TagPoiItem;
import com.ixdatia.gui.controls.map.layers.AreasLayer;
import com.ixdatia.gui.controls.map.layers.BinocularsLayer;
import com.ixdatia.gui.controls.map.layers.PartiesLayer;
import com.ixdatia.gui.controls.map.layers.RecordsLayer;
import com.ixdatia.gui.controls.map.layers.TagsLayer;
import com.ixdatia.gui.controls.popup.QuickActionItem;
import com.ixdatia.gui.controls.popup.QuickActions;
import com.ixdatia.gui.fragments.base.SherlockMapFragment;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

/**
 * Registers itself as the areas layer listener in onResume and clears that registration in
 * onPause, so area selections reach onAreaSelectionChange only while the fragment is resumed.
 */
public class MapFragment
		extends SherlockMapFragment
		implements AreasLayer.AreasLayerListener {

	/**
	 * Contract the host activity must fulfil; onActivityCreated throws IllegalStateException when
	 * the activity does not implement it.
	 */
	public interface MapFragmentListener
			extends SherlockMapFragmentListener {

		/**
		 * Fired after every camera change and every motion change of the map container, but only
		 * while the listener reference is set, from onActivityCreated until onDestroyView.
		 */
		void onCameraPositionChanged();

	}


	/**
	 * Keys under which saveMapState writes, and restoreMapState reads, the two auto flags in
	 * CustomValues.
	 */
	public static final String MAP_AUTO_CENTER = "map_auto_center";
	public static final String MAP_AUTO_ROTATE = "map_auto_rotate";
	public static final String TAG = "MapFragment";


	/**
	 * Within this class auto_rotate is only set true while auto_center is true (toggle and restore
	 * both require it), so auto_rotate implies auto_center.
	 */
	private boolean auto_center = false;
	/**
	 * Stays false until restoreMapState runs with non-null values; while false, toggling never
	 * enables rotation.
	 */
	private boolean auto_rotate_allowed = false;
	private boolean auto_rotate = false;
	/**
	 * Cleared while a quick-action popup covers the map; when false, auto-centering is skipped and
	 * marker taps are ignored.
	 */
	private boolean is_map_topmost = true;

	public MapFragment() {
		super();
		Log.d(TAG, "MapFragment() - ctor");
	}

	private MapFragmentListener listener;


	private void fireCameraPositionChanged() {
		if (listener != null)
			listener.onCameraPositionChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// Without this flag onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		if (!(getActivity() instanceof MapFragmentListener))
			throw new IllegalStateException(getActivity().getClass().getSimpleName() +
					" activity should implement MapFragmentListener");
		listener = (MapFragmentListener) getActivity();

		// Any failure during setup, including a missing scalebar or map_container view in the
		// activity layout, shows the error and closes the activity.
		try {
			if (map != null) {
				areas_layer = new AreasLayer(map);
				tags_layer = new TagsLayer(map);
				records_layer = new RecordsLayer(map);
				// The binoculars layer is the only layer that also receives the fragment's root
				// view.
				binoculars_layer = new BinocularsLayer(map, getView());
				parties_layer = new PartiesLayer(map);
				// The scalebar and map_container are looked up in the activity's layout, not in
				// the fragment's own view.
				scalebar = (ScalebarView) getActivity().findViewById(R.id.scalebar);
				scalebar.setMap(map);

				map.setOnMapClickListener(map_on_click);
				map.setOnMarkerClickListener(map_on_marker_click);
				map.setOnCameraChangeListener(map_on_camera_change);
				// The built-in location dot, compass and location button are turned off. Position
				// and heading come from OrientationService and SmoothHeadingService.
				map.setMyLocationEnabled(false);

				MapFragmentLayout map_container = (MapFragmentLayout) getActivity().findViewById(R.id.map_container);
				map_container.setOnMotionChangeListener(map_container_on_motion_change);

				UiSettings ui_settings = map.getUiSettings();

				ui_settings.setCompassEnabled(false);
				ui_settings.setZoomControlsEnabled(true);
				ui_settings.setScrollGesturesEnabled(true);
				ui_settings.setZoomGesturesEnabled(true);
				ui_settings.setTiltGesturesEnabled(true);
				ui_settings.setRotateGesturesEnabled(true);
				ui_settings.setMyLocationButtonEnabled(false);

				restoreMapState(savedInstanceState);

			} else {
				Log.d(TAG, "map is null");
			}

		} catch (Throwable ex) {
			MessageBox.showAndFinishActivity(ex, getActivity());
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();

		try {
			// If the map is null, none of the listeners are registered and the layer fields stay
			// null, which is why onPause checks areas_layer for null.
			if (map != null) {

				// assign event listeners
				areas_layer.setListener(this);

				// assign service listeners
				ServerPollerService server_poller = App.instance().getPoller();
				server_poller.addResultsListener(on_server_poller_results);

				OrientationService orientation = App.instance().getOrientation();
				orientation.addChangedListener(on_orientation_changed);

				SmoothHeadingService smooth_heading = App.instance().getSmoothHeading();
				smooth_heading.addChangedListener(on_smooth_heading_changed);
				// The heading service is switched on only while this fragment is resumed; onPause
				// switches it off again.
				smooth_heading.setEnabled(true);

				ServerOverlaysService server_overlays = App.instance().getServerOverlays();
				server_overlays.addServerOverlaysListener(on_server_overlays);


				// update from current settings
				LayersService layers = App.instance().getLayers();

				// Visibility is read again on every resume, so layer settings changed while the
				// fragment was paused take effect here.
				areas_layer.setVisible(layers.getAreasLayerInfo().is_visible);
				tags_layer.setVisible(layers.getTagsLayerInfo().is_visible);
				records_layer.setVisible(layers.getRecordsLayerInfo().is_visible);

				// refresh
				handleFocusedItem();
				autoCenterRotate(false);

				// get data from storage and refresh layers
				refreshAreasLayer(true);
				refreshTagsLayer(true);
				refreshRecordsLayer(true);
				refreshBinocularsLayer();
				refreshPartiesLayer(true);
				refreshScalebar();

				// false means the current visible bounds are checked instead of reusing the
				// previous bounding box.
				loadServerOverlays(false);

			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			MessageBox.show(ex);
		}

	}

	/**
	 * Each focus is consumed by setting it to null, so centering happens once per focus. If a tag,
	 * a record and a gallery item are all focused, the camera is centered three times and the
	 * gallery item wins.
	 */
	private void handleFocusedItem() {
		TagInfo focused_tag = App.instance().getTags().getFocused();
		if (focused_tag != null) {
			App.instance().getTags().setFocused(null);
			centerByPosition(focused_tag);
			auto_center = false;
			auto_rotate = false;
		}

		RecordInfo focused_record = App.instance().getRecords().getFocused();
		if (focused_record != null) {
			App.instance().getRecords().setFocused(null);
			centerByPosition(focused_record);
			auto_center = false;
			auto_rotate = false;
		}

		GalleryInfo focused_item = App.instance().getGallery().getFocused();
		if (focused_item != null) {
			App.instance().getGallery().setFocused(null);
			centerByPosition(focused_item);
			auto_center = false;
			auto_rotate = false;
		}
	}

	/**
	 * The areas layer receives the current zoom, so it can adjust its drawing to scale.
	 */
	private void refreshAreasLayer(boolean update_data) {
		if (update_data)
			areas_layer.updateData();

		CameraPosition position = map.getCameraPosition();
		areas_layer.setZoomLevel(position.zoom);

		areas_layer.refresh();
	}

	/**
	 * Tags are given the camera bearing so they can be drawn relative to the map rotation.
	 */
	private void refreshTagsLayer(boolean update_data) {
		if (update_data)
			tags_layer.updateData();

		CameraPosition position = map.getCameraPosition();
		tags_layer.setCameraBearing(position.bearing);

		tags_layer.refresh();
	}

	private void refreshRecordsLayer(boolean update_data) {
		if (update_data)
			records_layer.updateData();

		records_layer.refresh();
	}

	private BinocularsLayer binoculars_layer;

	/**
	 * The second argument is true whenever auto-rotation is off, so the binoculars layer knows
	 * whether the camera follows the heading.
	 */
	private void refreshBinocularsLayer() {
		CameraPosition position = map.getCameraPosition();
		binoculars_layer.setData(position.bearing, !auto_rotate, position.zoom, position.tilt);

		binoculars_layer.refresh();
	}

	private PartiesLayer parties_layer;

	/**
	 * Movement animation runs only after fresh data has been loaded; camera-only refreshes just
	 * redraw.
	 */
	private void refreshPartiesLayer(boolean update_data) {
		if (update_data) {
			parties_layer.updateData();
		}

		CameraPosition position = map.getCameraPosition();
		parties_layer.setCameraBearing(position.bearing);

		parties_layer.refresh();

		if (update_data) {
			parties_layer.animateMovements();
		}
	}

	private ScalebarView scalebar;

	private void refreshScalebar() {
		CameraPosition position = map.getCameraPosition();
		scalebar.refresh(position.zoom, position.tilt);
	}

	/**
	 * Listener removal does not depend on the map being non-null, unlike registration in onResume.
	 */
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();

		if (areas_layer != null)
			areas_layer.setListener(null);

		ServerPollerService server_poller = App.instance().getPoller();
		server_poller.removeResultsListener(on_server_poller_results);

		OrientationService orientation = App.instance().getOrientation();
		orientation.removeChangedListener(on_orientation_changed);

		SmoothHeadingService smooth_heading = App.instance().getSmoothHeading();
		smooth_heading.removeChangedListener(on_smooth_heading_changed);
		smooth_heading.setEnabled(false);

		ServerOverlaysService server_overlays = App.instance().getServerOverlays();
		server_overlays.removeServerOverlaysListener(on_server_overlays);
	}

	/**
	 * An empty suffix makes this fragment use the base state keys without a suffix.
	 */
	@Override
	protected String getMapStateSuffix() {
		return "";
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView()");

		// Cleared before the view goes away, so later camera events cannot reach a detached
		// activity.
		listener = null;

		super.onDestroyView();
	}

	@Override
	public void saveMapState(CustomValues custom_values, String suffix) {
		Log.d(TAG, "saveMapState()");
		super.saveMapState(custom_values, suffix);

		// Flags are written only when both the map and the target values exist; otherwise only the
		// base class state is saved.
		if (map != null) {
			if (custom_values != null) {
				custom_values.putBoolean(MAP_AUTO_CENTER, auto_center);
				custom_values.putBoolean(MAP_AUTO_ROTATE, auto_rotate);
			}
		}
	}

	@Override
	public void restoreMapState(CustomValues custom_values, String suffix) {
		Log.d(TAG, "restoreMapState()");
		super.restoreMapState(custom_values, suffix);

		// With null values the flags keep their current state and auto_rotate_allowed stays
		// unchanged.
		if (custom_values != null) {
			AccountService account = App.instance().getAccount();
			SettingsService settings = App.instance().getSettings();
			// Rotation is allowed for any non-basic account, or in demo mode. Example: a basic
			// account outside demo mode gives false, so a stored auto_rotate of true is restored
			// as false.
			auto_rotate_allowed = !account.isEffectiveBasic() || settings.isDemoMode();
			auto_center = custom_values.getBoolean(MAP_AUTO_CENTER, auto_center);
			// Rotation is restored only when it is allowed and auto-centering is also on, which
			// keeps the rule that rotation implies centering.
			auto_rotate = custom_values.getBoolean(MAP_AUTO_ROTATE, auto_rotate) && auto_rotate_allowed && auto_center;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.fragment_map, menu);
		Log.d(TAG, "menu size: " + menu.size());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected()");

		boolean result = true;

		// The base class gets the first chance to handle the item. The method returns false only
		// when neither it nor the three menu ids here match.
		if (!super.onOptionsItemSelected(item))
			if (item.getItemId() == R.id.menu_layers)
				AppGui.instance().showActivity(AppActivityTypes.LAYERS);
			else if (item.getItemId() == R.id.menu_camera)
				AppGui.instance().showActivity(AppActivityTypes.CAMERA);
			else if (item.getItemId() == R.id.menu_notes)
				AppGui.instance().showActivity(AppActivityTypes.NOTES);
			else
				result = false;

		return result;
	}

	/**
	 * The poller calls this on a worker thread, so the layer work is handed to the UI thread
	 * through the runnable below.
	 */
	private ServerPollerService.OnServerPollerResultsListener on_server_poller_results = new ServerPollerService.OnServerPollerResultsListener() {
		@Override
		public void onServerPollerResults(ServerPollerService server_poller, ResultsEvent evt) {
			Log.d(TAG, "onServerPollerResults()");

			// called inside a worker thread
			getActivity().runOnUiThread(on_server_poller_results_runnable);

		}
	};

	private Runnable on_server_poller_results_runnable = new Runnable() {
		@Override
		public void run() {
			refreshPartiesLayer(true);
			ServerPollerService server_poller = App.instance().getPoller();
			// When the server reports overlay changes, overlays are reloaded with the previous
			// bounding box rather than the current view.
			if (server_poller.overlaysChanged())
				loadServerOverlays(true);
		}
	};

	private OnOrientationChangedListener on_orientation_changed = new OnOrientationChangedListener() {
		@Override
		public void onOrientationChanged(OrientationService orientation, int event) {
			if (MapFragment.this.map != null) {
				// On a position change the camera follows if auto mode is on, and parties are
				// refreshed locally when the poller says its results are not actual.
				if (event == POSITION_CHANGED) {
					autoCenterRotate(true);
					refreshBinocularsLayer();

					ServerPollerService server_poller = App.instance().getPoller();
					if (!server_poller.isActual())
						refreshPartiesLayer(true);

				} else if (event == POSITION_ACQUIRED) {
					// A first acquired position lets the base class place the map once if needed.
					updateMapForFirstTimeIfNeeded();
				}
			}
		}
	};

	private OnSmoothHeadingChangedListener on_smooth_heading_changed = new OnSmoothHeadingChangedListener() {
		@Override
		public void onSmoothHeadingChanged(SmoothHeadingService smooth_heading) {
			if (MapFragment.this.map != null) {
				// Heading changes move the camera only through autoCenterRotate, so nothing
				// happens unless auto_rotate or auto_center is on.
				autoCenterRotate(true);
				refreshBinocularsLayer();
			}
		}
	};

	/**
	 * Below this zoom, server overlays are not requested at all.
	 */
	public static final float SHOW_SERVER_OVERLAYS_ZOOM_LEVEL = 12;

	private ServerOverlaysService.OnServerOverlaysListener on_server_overlays = new ServerOverlaysService.OnServerOverlaysListener() {
		@Override
		public void onServerOverlaysLoaded() {
			Log.d(TAG, "onServerOverlaysLoaded()");

			// called inside a worker thread
			getActivity().runOnUiThread(on_server_overlays_runnable);

		}
	};

	/**
	 * Overlay data arrived, so the three overlay-backed layers reload their data; binoculars,
	 * parties and the scalebar are left as they are.
	 */
	private Runnable on_server_overlays_runnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "on_server_overlays_runnable");

			refreshAreasLayer(true);
			refreshTagsLayer(true);
			refreshRecordsLayer(true);
		}
	};

	@Override
	public void onAreaSelectionChange(AreaItem selected, Point scr_point) {
		Log.d(TAG, "onAreaSelectionChange()");

		// A null selection means the selection was cleared, so any open popup is dismissed.
		if (selected == null)
			AppGui.instance().dismissQuickActions();
		else {

			AreaInfo area = selected.getArea();
			if (area != null) {

				QuickActionItem note_item = new QuickActionItem();
				note_item.setText(selected.getInfoText());

				QuickActions actions = new QuickActions(AppGui.instance().currentActivity());
				actions.addNote(note_item);
				// The dismiss listener gives the map back its topmost state, which resumes
				// auto-centering and marker taps.
				actions.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setMapTopmost(true);
					}
				});

				// Set before the popup appears; this also stops any running camera animation so
				// the map stays under the popup.
				setMapTopmost(false);
				AppGui.instance().showQuickActions(actions, getView(), scr_point.x, scr_point.y);
			}
		}
	}

	private GoogleMap.OnMapClickListener map_on_click = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			Log.d(TAG, "onMapClick()");

			// The return value is not used; the click is only forwarded to the areas layer for
			// hit-testing.
			if (areas_layer.dispatchMapClick(point)) {
			}
		}
	};


	private GoogleMap.OnMarkerClickListener map_on_marker_click = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Log.d(TAG, "onMarkerClick()");

			if (!is_map_topmost) {
				Log.d(TAG, "map is not topmost");
			} else {
				if (!handleTapOnMarker(marker)) {
					// A marker that is neither a tag nor a record is treated as a map click at its
					// position, so an area under it can still be selected.
					if (areas_layer.dispatchMapClick(marker.getPosition())) {
					}
				}
			}

			// Returning true consumes the event, so the map's default marker behaviour does not
			// run, even when the tap was ignored.
			return true;
		}

		// Tags are checked before records; the first match opens its edit screen and stops the
		// search.
		private boolean handleTapOnMarker(Marker marker) {
			Log.d(TAG, "handleTapOnMarker()");

			// A null result or another POI type falls through to the next check.
			TagPoiItem tag_item = tags_layer.getByMarker(marker);
			if (tag_item != null && tag_item.getPoi() instanceof TagInfo) {
				TagEditActivity.showWithEditTag((TagInfo) tag_item.getPoi());
				return true;
			} else {
				Log.d(TAG, "not a tag");
			}

			RecordPoiItem record_item = records_layer.getByMarker(marker);
			if (record_item != null && record_item.getPoi() instanceof RecordInfo) {
				RecordEditActivity.showWithEditRecord((RecordInfo) record_item.getPoi());
				return true;
			} else {
				Log.d(TAG, "not a record");
			}

			return false;
		}
	};

	private AreasLayer areas_layer;

	private TagsLayer tags_layer;

	private RecordsLayer records_layer;

	/**
	 * Camera moves only redraw layers with their current data; server overlays are then checked
	 * against the new visible region.
	 */
	private GoogleMap.OnCameraChangeListener map_on_camera_change = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition position) {
			Log.d(TAG, "onCameraChange(), zoom:" + position.zoom);

			refreshAreasLayer(false);
			refreshTagsLayer(false);
			refreshRecordsLayer(false);
			refreshBinocularsLayer();
			refreshPartiesLayer(false);
			refreshScalebar();
			fireCameraPositionChanged();
			loadServerOverlays(false);
		}
	};

	/**
	 * A lighter refresh than a camera change: only the bearing-dependent tags, the binoculars, the
	 * scalebar and the host are updated, with no overlay loading.
	 */
	private MapFragmentLayout.OnMotionChangeListener map_container_on_motion_change = new MapFragmentLayout.OnMotionChangeListener() {
		@Override
		public void onMotionChange() {
			refreshTagsLayer(false);
			refreshBinocularsLayer();
			refreshScalebar();
			fireCameraPositionChanged();
		}
	};

	@Override
	public void resetMapRotationTilt() {
		// Cleared before the base reset, so the next heading event does not rotate the camera
		// back.
		auto_rotate = false;
		super.resetMapRotationTilt();
	}

	public void toggleAutoCenterRotate() {
		Log.d(TAG, "toggleAutoCenterRotate()");

		// cycles: off -> auto center -> auto center and rotate (if allowed) -> off
		if (auto_center && auto_rotate) {
			auto_center = false;
			auto_rotate = false;

		} else if (auto_center) {
			// When rotation is not allowed the cycle has only two states. Example: off, then
			// center, then off again.
			if (auto_rotate_allowed) {
				auto_rotate = true;

			} else {
				auto_center = false;
			}

		} else {
			auto_center = true;
		}

		// The new mode is applied at once with animation, and the binoculars are redrawn because
		// they depend on auto_rotate.
		autoCenterRotate(true);
		refreshBinocularsLayer();
	}

	private void autoCenterRotate(boolean animate) {
		if (is_map_topmost) {
			// auto_rotate is tested first because it implies auto_center; the center-only branch
			// passes false as the first argument.
			if (auto_rotate)
				centerByPosition(true, animate, false);
			else if (auto_center)
				centerByPosition(false, animate, false);
		}
	}

	public boolean isAutoCenter() {
		return auto_center;
	}

	public boolean isAutoRotate() {
		return auto_rotate;
	}

	public void setMapTopmost(boolean is_map_topmost) {
		// A running camera animation is stopped when the map loses its topmost state, so it cannot
		// move under a popup.
		if (!is_map_topmost)
			map.stopAnimation();
		this.is_map_topmost = is_map_topmost;
	}

	public float getCameraBearing() {
		// Returns 0 when there is no map, so callers always get a number.
		return (map == null) ? 0 : map.getCameraPosition().bearing;
	}

	////////////////////////////////////////////////////////////////////////////////
	// ServerOverlays


	private void loadServerOverlays(boolean reload_after_change) {
		// Requests server overlays for the layers that are visible. With reload_after_change the
		// previous box is reused; otherwise the current view decides whether a new load is needed.
		Log.d(TAG, "loadServerOverlays(), reload_after_change:" + reload_after_change);

		ServerOverlaysService server_overlays = App.instance().getServerOverlays();

		CameraPosition camera_pos = map.getCameraPosition();
		// Example: at zoom 11.5 nothing is loaded, and overlays are reset only when this call
		// follows a server-side change.
		if (camera_pos.zoom < SHOW_SERVER_OVERLAYS_ZOOM_LEVEL) {
			Log.d(TAG, "Too small zoom -> reset and exit");
			if (reload_after_change)
				server_overlays.resetOverlays();
			return;
		}

		// load flags from the layers settings
		int load_flags = 0;
		// Each visible layer adds its flag, so hidden layers are never requested from the server.
		LayersService layers = App.instance().getLayers();
		if (layers.getAreasLayerInfo().is_visible) load_flags |= ServerOverlaysService.LOAD_FLAG_AREAS;
		if (layers.getTagsLayerInfo().is_visible) load_flags |= ServerOverlaysService.LOAD_FLAG_TAGS;
		if (layers.getRecordsLayerInfo().is_visible) load_flags |= ServerOverlaysService.LOAD_FLAG_RECORDS;

		// When all three layers are hidden there is nothing to request.
		if (load_flags == 0) {
			Log.d(TAG, "Empty load flags");
			return;
		}

		if (reload_after_change) {
			// reuse the previous bounding box
			Log.d(TAG, "Calling server_overlays.load() with previous bounds");
			// A null box tells the service to use its previous bounding box.
			server_overlays.load(load_flags, null);
		} else {
			// check current bounding box coords

			BoundingBox cur_bb = server_overlays.getBoundingBox();
			Projection proj = map.getProjection();
			LatLngBounds bounds = proj.getVisibleRegion().latLngBounds;

			// When all four corner coordinates are 0, nothing is loaded.
			if (bounds.southwest.latitude == 0 && bounds.southwest.longitude == 0 &&
					bounds.northeast.latitude == 0 && bounds.northeast.longitude == 0) {
				Log.d(TAG, "Bounding box is empty");
			} else if (cur_bb != null && cur_bb.contains(bounds)) {
				Log.d(TAG, "Current bounding box contains the bounds");
			} else {
				Log.d(TAG, "Calling server_overlays.load(), bounds:" + bounds);
				server_overlays.load(load_flags, BoundingBox.createBoundingBoxBuffered(bounds));
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// misc

	private void centerByPosition(final POI poi) {
		// Centering on an item expects the map to be topmost; the assertion checks this before the
		// camera is moved to the item's coordinates.
		if (map != null) {
			AppAssert.isTrue(is_map_topmost);
			if (poi != null) {
				centerByPosition(poi.getLatitude(), poi.getLongitude(),
					false, 0, false, 0, false, false);
			}
		}
	}

}
