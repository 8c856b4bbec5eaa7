/*
 * Shows a single track on a Google map and lets the user load nearby tracks from the options menu.
 * The host activity's intent supplies the track as a UUID extra. onActivityCreated checks that the
 * activity implements the listener interface, builds a TracksLayer on the inherited map and routes
 * map and marker taps into it. onResume reloads the track, redraws the layer and, on a fresh
 * start, zooms to the layer's bounds once the view is laid out. The layer reports selection back
 * through onTrackSelectionChange only between onResume and onPause.
 */
package com.ixdatia.gui.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.ixdatia.common.App;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.TrackNearInfo;
import com.ixdatia.common.protocol.TracksResponse;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.gui.controls.map.items.TrackItem;
import com.ixdatia.gui.controls.map.layers.TracksLayer;
import com.ixdatia.gui.controls.popup.QuickActionItem;
import com.ixdatia.gui.controls.popup.QuickActions;
import com.ixdatia.gui.fragments.base.SherlockMapFragment;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class MapGraphFragment extends SherlockMapFragment implements TracksLayer.TracksLayerListener
{
	public static final String TAG = "MapGraphFragment";
	public static final String SUFFIX = "_graph";
	/**
	 * Set from the host activity in onActivityCreated and cleared in onDestroyView.
	 */
	private MapGraphFragmentListener listener;
	/**
	 * Null until the first onResume, which reloads it from the intent each time; loadNearTracks
	 * does nothing while it is null.
	 */
	private TrackInfo cur_track;
	
	/**
	 * Created only when the inherited map exists, so each use outside onPause runs only when map
	 * is non-null.
	 */
	private TracksLayer tracks_layer;
	
//------------------------------------------------------------------
	public interface MapGraphFragmentListener extends SherlockMapFragment.SherlockMapFragmentListener 
	{
	}
//------------------------------------------------------------------
	private GoogleMap.OnMapClickListener map_on_click =  new GoogleMap.OnMapClickListener()
	{
		@Override
		public void onMapClick(LatLng point)
		{
			Log.d(TAG, "onMapClick()");
			// The layer does the hit-testing and, when the selection changes, calls back into
			// onTrackSelectionChange.
			tracks_layer.dispatchMapClick(point);
		}
	};
	
	private GoogleMap.OnMarkerClickListener map_on_marker_click = new GoogleMap.OnMarkerClickListener() 
	{
		@Override
		public boolean onMarkerClick(Marker marker)
		{
			Log.d(TAG, "onMarkerClick()");
			tracks_layer.dispatchMarkerClick(marker);
			// Returning true consumes the event, so the map's default marker behaviour (info
			// window and camera move) does not run.
			return true;
		}
	};
	
//------------------------------------------------------------------
	public MapGraphFragment()
	{
		Log.d(TAG, "MapGraphFragment() - ctor");
	}
//------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the near-tracks item never
		// appears.
		this.setHasOptionsMenu(true);
	}
//------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// The check comes before any map setup, so a wrongly hosted fragment fails immediately
		// with a clear message.
		if (!(getActivity() instanceof MapGraphFragmentListener))
			throw new IllegalStateException(getActivity().getClass().getSimpleName() + " activity should implement MapGraphFragmentListener");
		listener = (MapGraphFragmentListener)getActivity();
	
		
		// Any setup failure is shown to the user and ends the host activity rather than leaving a
		// half-wired map.
		try
		{
			if (map != null)
			{
				tracks_layer = new TracksLayer(map);
				
				map.setOnMapClickListener(map_on_click);
				map.setOnMarkerClickListener(map_on_marker_click);
				map.setMyLocationEnabled(false);
				
				UiSettings ui_settings = map.getUiSettings();
				ui_settings.setCompassEnabled(false);
				ui_settings.setZoomControlsEnabled(true);
				ui_settings.setScrollGesturesEnabled(true);
				ui_settings.setZoomGesturesEnabled(true);
				ui_settings.setTiltGesturesEnabled(true);
				ui_settings.setRotateGesturesEnabled(true);
				ui_settings.setMyLocationButtonEnabled(false);
				
				// Runs after the listeners and UI settings are in place, so the restored camera
				// applies to a fully configured map.
				restoreMapState(savedInstanceState);
			}
			else
				Log.d(TAG, "map is null");
		}
		catch(Throwable ex)
		{
			MessageBox.showAndFinishActivity(ex, getActivity());
		}
	}
//------------------------------------------------------------------
	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume()");
		super.onResume();
		// The selection callback is attached here and removed in onPause, so it fires only while
		// the fragment is resumed.
		if (map != null)
			tracks_layer.setListener(this);
		try
		{
			if (map != null)
			{
				// getTrack throws when the intent has no track id; the catch below reports it
				// without finishing the activity.
				cur_track = getTrack();
				refreshTracksLayer(true);
				
				// On a restored instance the saved camera is kept, so the automatic zoom is
				// skipped.
				if (!getAppActivity().isRestoredInstanceState())
				{
					// zoom to the track once the view has been laid out
					getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
					{
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout()
						{
							// Before API 16 the removal method had its older, deprecated name;
							// removing the listener first makes the zoom run only once.
							if (Build.VERSION.SDK_INT < 16)
								getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
							else
								getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
							zoomToBounds(tracks_layer.getBounds());
						}
					});
				}
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			MessageBox.show(ex);
		}
	}
//------------------------------------------------------------------
	private void refreshTracksLayer(boolean update_data)
	{
		// With update_data true the layer is emptied and only cur_track is re-added, dropping any
		// near tracks loaded earlier; false would only redraw.
		if (update_data)
		{
			tracks_layer.clear();
			tracks_layer.addTrack(cur_track);
		}
		
		tracks_layer.refresh();
	}
//------------------------------------------------------------------
	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause()");
		super.onPause();
		// The null check covers the case where map was null and no layer was ever built.
		if (tracks_layer != null)
			tracks_layer.setListener(null);
	}
//------------------------------------------------------------------
	@Override
	protected String getMapStateSuffix()
	{
		return SUFFIX;
	}
//------------------------------------------------------------------
	@Override
	public void onDestroyView()
	{
		Log.d(TAG, "onDestroyView()");
		// Dropped here so the fragment holds no reference to the activity once its view is gone.
		listener = null;
		super.onDestroyView();
	}
//------------------------------------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d(TAG, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_mapgraph, menu);
	}
//------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d(TAG, "onOptionsItemSelected()");
		boolean res = true;
		// The base class gets the first chance at the item; only menu_near_tracks is handled here,
		// and anything else returns false so other handlers may take it.
		if (!super.onOptionsItemSelected(item))
		{
			if (item.getItemId() == R.id.menu_near_tracks)
				loadNearTracks();
			else
				res = false;
		}
		return res;
	}
//------------------------------------------------------------------
	@Override
	public void onTrackSelectionChange(TrackItem selected, Point scr_point)
	{
		Log.d(TAG, "onTrackSelectionChange()");
		// The redraw runs before the popup logic, so the layer's selection display updates even
		// when nothing is selected.
		tracks_layer.refresh();
		if (selected == null)
			AppGui.instance().dismissQuickActions();
		else
		{
			TrackBase track = selected.getTrack();
			// A selected item without a track shows no popup, and any previous popup stays as it
			// was.
			if (track != null)
			{
				QuickActionItem track_item = new QuickActionItem();
				track_item.setText(track.getInfoText());
				QuickActions quick_actions = new QuickActions(AppGui.instance().currentActivity());
				quick_actions.addNote(track_item);
				
				// The popup is anchored to the fragment's view at the screen point the layer
				// reported for the tap.
				AppGui.instance().showQuickActions(quick_actions, getView(), scr_point.x, scr_point.y);
			}
		}
	}
//------------------------------------------------------------------
	private TrackInfo getTrack() throws Throwable
	{
		Intent intent = getActivity().getIntent();
		// The id is read from the "com.ixdatia.TrackId" extra and must be a UUID; when it is
		// missing the method throws instead of returning null.
		UUID track_id = GuiUtils.getSerializableExtra(intent, "com.ixdatia.TrackId", UUID.class);
		if (track_id != null)
		{
			TracksService tracks_service = App.instance().getTracks();
			return tracks_service.getTrackInfoById(track_id);
		}
		else
			throw new RuntimeException("No track id");
	}
//------------------------------------------------------------------
	private void loadNearTracks()
	{
		if (cur_track != null)
		{
			// StringUtils.isBlank treats null, empty and whitespace-only names alike, so only
			// tracks with a real group name can query near tracks.
			if (StringUtils.isBlank(cur_track.group_name))
				MessageBox.showWithHelp(R.drawable.icon_info, App.instance().getString(R.string.track_near_tracks_for_group_only), null);
			else
				(new LoadNearTracksTask(cur_track.id)).execute();
		}
	}
//------------------------------------------------------------------
	class LoadNearTracksTask extends ProgressAsyncTask<Void, TracksResponse>
	{
		/**
		 * The id is captured at creation, so a later change of cur_track does not change what this
		 * task requests.
		 */
		private UUID track_id;
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread, which is
		 * how failures travel between the two.
		 */
		private Throwable error;
//------------------------------------------------------------------
		public LoadNearTracksTask(UUID track_id)
		{
			super(MapGraphFragment.this.getActivity(), R.string.progress_loading_data);
			this.track_id = track_id;
			Log.d(TAG, "LoadNearTracksTask created");
		}
//------------------------------------------------------------------
		@Override
		protected TracksResponse doInBackground(Void... params)
		{
			TracksResponse response = null;
			try
			{
				response = TrackNearInfo.getNearTracks(track_id);
			}
			catch(Throwable ex)
			{
				// The exception is stored rather than thrown, so the failure is shown on the UI
				// thread instead of ending the worker.
				error = ex;
			}
			return response;
		}
//------------------------------------------------------------------
		@Override
		protected void onPostExecute(TracksResponse result)
		{
			super.onPostExecute(result);
			if (error == null)
			{
				// Earlier near tracks are cleared even when no new ones are found, leaving only
				// the current track. For example, 3 results give a layer of 4 tracks, the zoom
				// covers all 4, and the message reports 3.
				tracks_layer.clearExcept(cur_track);
				if (result.tracks.size() == 0)
					MessageBox.showInfo(R.string.track_no_near_tracks_found);
				else
				{
					for (TrackNearInfo track : result.tracks)
						tracks_layer.addTrack(track);
					tracks_layer.refresh();
					zoomToBounds(tracks_layer.getBounds());
					MessageBox.showInfo(App.instance().format(R.string.track_near_tracks_found_1, result.tracks.size()));
				}
			}
			else
				MessageBox.show(error);
		}
//------------------------------------------------------------------
	}
	
}
