/*
 * Runs a camera preview with an augmented overlay and control buttons on top, for taking gallery
 * photos and videos. CameraSurfaceView fills the content view and drives the camera, AugmentedView
 * is layered over it, and two inflated button layouts are added last. While the screen is resumed,
 * the overlay is registered with the server poller, orientation and server overlay services, a
 * wake lock is held and track control is in camera mode. onPause undoes each of these and releases
 * the camera. Captured media come back through onActivityResult to a callback that saves them as
 * gallery items.
 */
package com.ixdatia.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.settings.GalleryService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.gui.activities.helpers.GroupSetInteractionHelper;
import com.ixdatia.gui.activities.helpers.MediaHelper;
import com.ixdatia.gui.activities.helpers.NotificationHelper;
import com.ixdatia.gui.activities.helpers.UserStateHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ToastHelper;
import com.ixdatia.gui.controls.buttons.ConnectionCtrlBtn;
import com.ixdatia.gui.controls.buttons.GroupCtrlBtn;
import com.ixdatia.gui.controls.buttons.UserStateCtrlBtn;
import com.ixdatia.gui.controls.camera.AugmentedView;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class CameraActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	public static final String TAG = "CameraActivity";
	
	private CameraSurfaceView cam_surface_view;
	private AugmentedView augmented_view;

	private ConnectionCtrlBtn btn_connection;
	private GroupCtrlBtn btn_group;
	private ImageButton btn_picture, btn_video;
	private UserStateCtrlBtn btn_user_state;

	/**
	 * Set by CameraSurfaceView from CameraService once the preview starts; it reads 0 before that.
	 */
	private float horizontalViewAngle;

	public float getHorizontalViewAngle(){
		return this.horizontalViewAngle;
	}

	public void setHorizontalViewAngle(float newViewAngle){
		horizontalViewAngle = newViewAngle;
	}
	
	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.CAMERA;
	}
	
	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.camera_cam);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater li = LayoutInflater.from(this);
		
		// Inflated with no parent; addContentView attaches both button layouts further down.
		View buttons_view = li.inflate(R.layout.view_camera_buttons, null);
		this.btn_video = (ImageButton)buttons_view.findViewById(R.id.btn_video_capture);
		this.btn_video.setOnClickListener(this);
		this.btn_video.setOnLongClickListener(this);
		this.btn_picture = (ImageButton)buttons_view.findViewById(R.id.btn_picture_take);
		this.btn_picture.setOnClickListener(this);
		this.btn_picture.setOnLongClickListener(this);
		
		View ctrl_buttons_view = li.inflate(R.layout.view_camera_ctrl_buttons, null);
		this.btn_user_state = (UserStateCtrlBtn)ctrl_buttons_view.findViewById(R.id.btn_user_state);
		this.btn_user_state.setOnClickListener(this);
		this.btn_user_state.setOnLongClickListener(this);
		this.btn_group = (GroupCtrlBtn)ctrl_buttons_view.findViewById(R.id.btn_group);
		this.btn_group.setOnClickListener(this);
		this.btn_group.setOnLongClickListener(this);
		this.btn_connection = (ConnectionCtrlBtn)ctrl_buttons_view.findViewById(R.id.btn_connection);
		this.btn_connection.setOnClickListener(this);
		this.btn_connection.setOnLongClickListener(this);
        
		// The surface view becomes the content and the rest are added over it in this order, so
		// the overlay draws above the preview and the buttons above both.
		this.cam_surface_view = new CameraSurfaceView(this);
		this.augmented_view = new AugmentedView(this);
		
		setContentView(this.cam_surface_view);
		addContentView(this.augmented_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(buttons_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 5));
		addContentView(ctrl_buttons_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 80));
		this.augmented_view.invalidate();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The overlay is registered for poller results, orientation changes and server overlays
		// before the base resume; onPause removes the same three listeners.
		ServerPollerService server_poller = App.instance().getPoller();
		server_poller.addResultsListener(this.augmented_view);
		App.instance().getOrientation().addChangedListener(this.augmented_view);
		App.instance().getServerOverlays().addServerOverlaysListener(this.augmented_view);
		
		super.onResume();
		Log.i(TAG, "onResume()");
		
		// Held only while this screen is resumed; onPause releases it.
		App.instance().getPower().acquireWakeLock();
		// switch track control into camera mode
		App.instance().getTrackControl().setMode(TrackControlService.MODE_CAMERA);
		
		this.augmented_view.updatePOICameraOverlays(true);
		this.augmented_view.invalidate();
		
		updateUserStateBtn();
		GroupSetInteractionHelper.updateGroupBtn(this.btn_group);
		NotificationHelper.updateConnectionBtn(this.btn_connection);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
		
		// Showing dialogs are dismissed before the camera and the listeners go away.
		AppGui.instance().dismissShowingDialogs();
		
		// CameraSurfaceView.surfaceDestroyed also calls release(); calling it here frees the
		// camera as soon as the screen pauses.
		App.instance().getCamera().release();
		App.instance().getPower().releaseWakeLock();
		ServerPollerService server_poller = App.instance().getPoller();
		server_poller.removeResultsListener(this.augmented_view);
		App.instance().getOrientation().removeChangedListener(this.augmented_view);
		App.instance().getServerOverlays().removeServerOverlaysListener(this.augmented_view);
		// Track control leaves camera mode only when AppGui reports no activity change; while
		// switching screens the mode is left as it is.
		if (!AppGui.instance().isActivityChanging()) {
			Log.d(TAG, "app goes to background, leave camera mode");
			App.instance().getTrackControl().setMode(TrackControlService.MODE_BACKGROUND);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onClick(View v) {
		if (v == this.btn_video) {
			Log.d(TAG, "btn_video clicked");
			// Capture starts only when GalleryListPage.checkMaxItemCount() returns true; the
			// result arrives later through onActivityResult.
			if (GalleryListPage.checkMaxItemCount()) {
				MediaHelper.captureVideo(this, MediaItemOwner.GALLERY);
			}
		} else if (v == this.btn_picture) {
			Log.d(TAG, "btn_picture clicked");
			if (GalleryListPage.checkMaxItemCount()) {
				MediaHelper.takePicture(this, MediaItemOwner.GALLERY);
			}
		} else if (v == this.btn_user_state) {
			Log.d(TAG, "btn_user_state clicked");
			UserStateHelper.showUserStateUI();
		} else if (v == this.btn_group) {
			Log.d(TAG, "btn_group clicked");
			GroupSetInteractionHelper.showGroupInfoUI();
		} else if (v == this.btn_connection) {
			Log.d(TAG, "btn_connection clicked");
			NotificationHelper.toggleConnectionState();
		} else {
			// Any other view reaching this listener trips the assertion.
			AppAssert.fire();
		}
	}

	public boolean onLongClick(View v) {
		// The capture buttons also have this listener but fall to the else branch, so their long
		// press is not consumed.
		boolean is_processed = true;
		if (v == this.btn_user_state) {
			AppGui.instance().showQuickInfo(this.btn_user_state, R.string.quick_info_user_state);
		} else if (v == this.btn_group) {
			AppGui.instance().showQuickInfo(this.btn_group, R.string.quick_info_group);
		} else if (v == this.btn_connection) {
			AppGui.instance().showQuickInfo(this.btn_connection, R.string.quick_info_connection);
		} else {
			is_processed = false;
		}
		return is_processed;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu()");
		
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.activity_camera, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean is_item_processed = true;
		
		Log.d(TAG, "onMenuItemSelected(), item:" + item);
		// The base class handles an item first; only items it leaves unhandled are matched here.
		if (!super.onMenuItemSelected(featureId, item)) {
			int item_id = item.getItemId();

			if (item_id == R.id.menu_map) {
				AppGui.instance().showActivity(AppActivityTypes.MAP);
			} else if (item_id == R.id.menu_notes) {
				AppGui.instance().showActivity(AppActivityTypes.NOTES);
			} else {
				is_item_processed = false;
			}
		}
		return is_item_processed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(), requestCode:" + requestCode + ", resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to MediaHelper together with media_helper_callback, whose
		// onMediaResult turns a captured item into a gallery entry.
		MediaHelper.dispatchOnActivityResult(this.media_helper_callback, requestCode, resultCode, data);
	}

	private MediaHelper.MediaHelperCallback media_helper_callback = new MediaHelper.MediaHelperCallback() {
		public void onMediaResult(MediaItemInfo media_item) {
			Log.d(TAG, "onMediaResult()");
			// Only gallery items are launched from this screen, so any other owner means a result
			// from elsewhere.
			AppAssert.isTrue(media_item.owner == MediaItemOwner.GALLERY);
			try {
				GalleryInfo gallery_item = new GalleryInfo();
				// Copies the captured media into a new gallery entry, which is then stored through
				// GalleryService.
				gallery_item.assignMediaItem(media_item, null);
				
				GalleryService gallery = App.instance().getGallery();
				gallery.saveItem(gallery_item);
				
				ToastHelper.show(getString(R.string.gallery_item_added));
			} catch (Throwable ex) {
				// A failed save is printed and shown, and the toast is skipped.
				ex.printStackTrace();
				MessageBox.show(ex);
			}
		}
	};
	
	/**
	 * A single instance is reused by every updateUI call.
	 */
	private Runnable update_ui_runnable = new Runnable() {
		public void run() {
			NotificationHelper.updateConnectionBtn(CameraActivity.this.btn_connection);
			GroupSetInteractionHelper.updateGroupBtn(CameraActivity.this.btn_group);
		}
	};

	/**
	 * Can be called from any thread; the button updates run on the UI thread. Only the connection
	 * and group buttons are refreshed; the user state button is updated in onResume.
	 */
	public void updateUI() {
		runOnUiThread(this.update_ui_runnable);
	}
	
	private void updateUserStateBtn() {
		this.btn_user_state.updateState();
	}
}
