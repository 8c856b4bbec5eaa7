/*
 * Shows one POI on a Google map and lets the user move it by typing coordinates into a dialog. The
 * owner hands in the POI with setPoi before onResume. onResume pushes it into a PositionLayer and,
 * unless the instance is being restored, centres the camera on it. A camera listener watches the
 * tilt and tells the host activity when it changes. changePosition writes the new coordinates into
 * the POI itself, redraws the layer and re-centres. The coordinates dialog checks value ranges
 * before it calls changePosition.
 */
package com.ixdatia.gui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.utils.DecimalFormatter;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.map.layers.PositionLayer;
import com.ixdatia.gui.fragments.base.SherlockMapFragment;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

public class MapPositionFragment extends SherlockMapFragment
{
	public static final String TAG = "MapPositionFragment";
	public static final String SUFFIX = "_position";
	private MapPositionFragmentListener listener;
	/**
	 * The stored reference is the caller's own object, so changePosition changes the caller's POI
	 * directly.
	 */
	private POI poi;
	/**
	 * The last seen tilt, first taken from the camera after state restore. Zero counts as flat and
	 * raises no event when leaving it: going 0 to 30 fires nothing, then 30 to 45 and 45 to 0 each
	 * fire onMapTiltChanged.
	 */
	private float camera_tilt;
	private PositionLayer position_layer;
	
//------------------------------------------------------------------
	public interface MapPositionFragmentListener extends SherlockMapFragment.SherlockMapFragmentListener 
	{
		/**
		 * Called on the host activity whenever a non-zero tilt changes, including a return to
		 * flat.
		 */
		public void onMapTiltChanged();
	}
//------------------------------------------------------------------
	private GoogleMap.OnCameraChangeListener map_on_camera_change = new GoogleMap.OnCameraChangeListener()
	{
		@Override
		public void onCameraChange(CameraPosition position)
		{
			Log.d(TAG, "onCameraChange(), zoom:" + position.zoom);
			if ((camera_tilt != 0) && (camera_tilt != position.tilt))
				fireOnMapTiltChanged();
			// Updated after the comparison, so each camera change is compared against the previous
			// one.
			camera_tilt = position.tilt;
		}
	};
	
//------------------------------------------------------------------
	private void fireOnMapTiltChanged()
	{
		// The listener is null before onActivityCreated and after onDestroyView, so camera events
		// at those times are ignored.
		if (listener != null)
			listener.onMapTiltChanged();
	}
//------------------------------------------------------------------
	public void setPoi(POI poi)
	{
		this.poi = poi;
	}
//------------------------------------------------------------------
	public POI getPoi()
	{
		return poi;
	}
//------------------------------------------------------------------
	public MapPositionFragment()
	{
		Log.d(TAG, "MapFragment() - ctor");
	}
//------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
//------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// The cast below depends on this check, so a host that does not implement the interface
		// fails early.
		if (!(getActivity() instanceof MapPositionFragmentListener))
			throw new IllegalStateException(getActivity().getClass().getSimpleName() + " activity should implement MapPositionFragmentListener");
		listener = (MapPositionFragmentListener)getActivity();
	
		
		try
		{
			if (map != null)
			{
				position_layer = new PositionLayer(map);
				map.setMyLocationEnabled(false);
				map.setOnCameraChangeListener(map_on_camera_change);
				
				UiSettings ui_settings = map.getUiSettings();
				ui_settings.setCompassEnabled(false);
				ui_settings.setZoomControlsEnabled(true);
				ui_settings.setScrollGesturesEnabled(true);
				ui_settings.setZoomGesturesEnabled(true);
				ui_settings.setTiltGesturesEnabled(true);
				ui_settings.setRotateGesturesEnabled(true);
				ui_settings.setMyLocationButtonEnabled(false);
				
				restoreMapState(savedInstanceState);
				// Seeding the tilt from the restored camera means a restored tilted view does not
				// count as a change on the first camera event.
				CameraPosition camera_pos = map.getCameraPosition();
				if (camera_pos != null)
					camera_tilt = camera_pos.tilt;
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
		try
		{
			if (map != null)
			{
				// Pushes the current poi, which may be null, into the layer on every resume before
				// any centring.
				refreshPositionLayer(true);
				// Centring needs a POI, and it is skipped on restore so the saved camera is kept.
				if ((poi != null) && !getAppActivity().isRestoredInstanceState())
					centerByPosition(poi.getLatitude(), poi.getLongitude(), false, 0, false, 0, false, false);
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			MessageBox.show(ex);
		}
	}
//------------------------------------------------------------------
	private void refreshPositionLayer(boolean update_data)
	{
		// Only true is passed in this code; false would redraw the layer without handing it the
		// POI again.
		if (update_data)
		{
			position_layer.setPoi(poi);
			position_layer.updateData();
		}
		
		position_layer.refresh();
	}
//------------------------------------------------------------------
	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause()");
		super.onPause();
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
		listener = null;
		super.onDestroyView();
	}
//------------------------------------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d(TAG, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_mapposition, menu);
	}
//------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d(TAG, "onOptionsItemSelected()");
		boolean res = true;
		if (!super.onOptionsItemSelected(item))
		{
			if (item.getItemId() == R.id.menu_map_coordinates)
				changeCoordinates();
			else
				res = false;
		}
		return res;
	}
//------------------------------------------------------------------
	public void changePosition(GeoPoint position)
	{
		// poi must already be set. The POI is changed in place before the layer is redrawn, so the
		// marker and the caller see the same coordinates.
		poi.setLatitude(position.getLatitude());
		poi.setLongitude(position.getLongitude());
		refreshPositionLayer(true);
		centerByPosition(position.getLatitude(), position.getLongitude(), false, 0, false, 0, true, false);
	}
//------------------------------------------------------------------
	private void changeCoordinates()
	{
		// With no POI the menu item does nothing.
		if (poi != null)
		{
			// The themed wrapper gives the inflated dialog layout the alert dialog style.
			Context ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialog);
			LayoutInflater li = LayoutInflater.from(ctx);
			View v = li.inflate(R.layout.dlg_coordinates, null);
	
			final EditText txt_latitude = (EditText) v.findViewById(R.id.txt_latitude);
			final EditText txt_longitude = (EditText) v.findViewById(R.id.txt_longitude);

			final DecimalFormatter df = new DecimalFormatter();
			// The fields start out holding the current coordinates in the same format
			// parseCoordinate reads back.
			txt_latitude.setText(df.formatCoordinate(poi.getLatitude(), false));
			txt_longitude.setText(df.formatCoordinate(poi.getLongitude(), false));
			
			// The positive button gets a null listener here and is given its real handler in
			// onShow.
			final AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
			.setTitle(getString(R.string.map_coordinates))
			.setView(v)
			.setPositiveButton(getString(R.string.ok), null)
			.setNegativeButton(getString(R.string.cancel), null)
			.create();

			// the OK button is hooked after showing so that invalid input keeps the dialog open
			dialog.setOnShowListener( new DialogInterface.OnShowListener()
			{
				public void onShow(DialogInterface dlg_int)
				{
					// The button exists only once the dialog is shown, which is why it is looked
					// up inside onShow.
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view)
						{
							try
							{
								// A parse failure throws and lands in the catch below, so the
								// dialog stays open with an error message.
								double latitude = df.parseCoordinate(txt_latitude.getText().toString(), false); 
								double longitude = df.parseCoordinate(txt_longitude.getText().toString(), false);
								// The bounds are inclusive: 90 and -180 pass, 90.5 fails.
								if ((latitude > 90) || (latitude < -90))
									throw new RuntimeException("Invalid latitude");
								if ((longitude > 180) || (longitude < -180))
									throw new RuntimeException("Invalid longitude");
								GeoPoint point = new GeoPoint(latitude, longitude);
								changePosition(point);
								// Dismissal comes last, so if changePosition throws, the dialog
								// stays open.
								dialog.dismiss();
							}
							catch(Throwable ex)
							{
								ex.printStackTrace();
								MessageBox.showError(R.string.incorrect_coordinates);
							};
						}
					});
				}
			});
	
			// Shown through AppGui instead of dialog.show() directly.
			AppGui.instance().showDialog(dialog);
		}
			
	}
//------------------------------------------------------------------
}
