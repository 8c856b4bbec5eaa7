/*
 * Hosts the camera preview for CameraActivity and drives CameraService through the surface
 * lifecycle: open on creation, size and start the preview on change, release on destruction. An
 * error flag stops the preview setup after a failed open.
 */
package com.ixdatia.gui.activities;

import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.CameraService;
import com.ixdatia.gui.controls.MessageBox;

class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraSurfaceView";
	
	private CameraActivity camera_activity;
	private SurfaceHolder holder;
	private boolean camera_error;
	
	@SuppressWarnings("deprecation")
	public CameraSurfaceView(CameraActivity camera_activity) {
		super(camera_activity);
		this.camera_activity = camera_activity;
		this.holder = getHolder();
		this.holder.addCallback(this);
		
		// Before Honeycomb a camera preview surface must use push buffers; later versions set this
		// themselves.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated()");

		// Reset so each new surface gets a fresh attempt; surfaceDestroyed clears it too.
		this.camera_error = false;
		try {
			CameraService camera = App.instance().getCamera();
			// Releasing first frees any camera still held before opening it for this surface.
			camera.release();
			camera.open(holder, 3);
		} catch (Throwable ex) {
			this.camera_error = true;
			ex.printStackTrace();
			MessageBox.show(ex);
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d(TAG, "surfaceChanged()");
		
		// After a failed open no setup is tried, so the error is shown once rather than on every
		// change.
		if (this.camera_error) {
			Log.d(TAG, "Camera error: no action");
		} else {
			try {
				CameraService camera = App.instance().getCamera();
				camera.open(holder, 3);
				camera.setHolderResolution(w, h);
				camera.startPreview();

				// Passes the camera's horizontal view angle to the activity once the preview is
				// running.
				this.camera_activity.setHorizontalViewAngle(App.instance().getCamera().getHorizontalViewAngle());
			} catch (Throwable ex) {
				ex.printStackTrace();
				MessageBox.show(ex);
			}
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed()");
		App.instance().getCamera().release();
		this.camera_error = false;
	}
}
