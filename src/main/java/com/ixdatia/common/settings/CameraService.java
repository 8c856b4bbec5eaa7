/*
 * Opens the device camera with retries, shows its preview on a surface holder, chooses a preview
 * size from the holder's resolution, and releases the camera on failure or on request. Callers go
 * through open, then setHolderResolution, then startPreview. The preview width and height read 0
 * until a preview size has been chosen. The view angle getter falls back to 45 degrees when there
 * is no camera or the reported angle is outside 30 to 80.
 */
package com.ixdatia.common.settings;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ixdatia.common.AppExceptionHandler;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CameraService {
	public static final String TAG = "CameraService";
	private Camera camera;
	private int preview_width;
	private int preview_height;

	private int holder_width;
	private int holder_height;

	public static final float DEFAULT_VIEW_ANGLE = 45f;

	public Camera getCamera() {
		return camera;
	}

	public int getPreviewWidth() {
		return preview_width;
	}

	public int getPreviewHeight() {
		return preview_height;
	}

	/**
	 * retryCount counts extra attempts 500 ms apart: a value of 2 allows three Camera.open calls
	 * with two sleeps between them. A camera that is already open is reused, and any failure,
	 * including setPreviewDisplay, releases the camera before the error is rethrown.
	 */
	public void open(SurfaceHolder holder, int retryCount) throws Throwable {		
        try {
			if(camera == null) {
				while (true) {
					try {
						camera = Camera.open();
						break;
					} 
					catch (RuntimeException ex) {
						if (retryCount-- > 0) {
							Log.d(TAG, "Retrying after: " + ex.getMessage());
							Thread.sleep(500);
						}
						else
							throw ex;
					}
				}					
			}

			if(camera == null)
				throw new RuntimeException("Not connected to camera service");
			camera.setPreviewDisplay(holder);
		} 
        catch (Throwable ex) {
			release();
			throw ex;
		}		
	}

	public void setHolderResolution(int width, int height) {
		holder_width = width;
		holder_height = height;
	}

	public void startPreview() throws Throwable {
		preview_width = preview_height = 0;
		int optimal_width, optimal_height;
		if(camera != null) {
			int best_width = 0, best_height = 0;
			float best_ar = 0;
			// The holder resolution must be set first: with a zero height this gives Infinity or
			// NaN, so no size passes the test below and the 480x320 default is used.
			final float ideal_ar = (float)holder_width / holder_height;
			Camera.Parameters parameters = camera.getParameters();
			// for diagost.
			Log.d(TAG, StringUtils.replace(parameters.flatten(), ";", "\n"));
			try {
				List<Camera.Size> psizes = parameters.getSupportedPreviewSizes();						
				for (Camera.Size size : psizes) {
					float cur_ar = (float)size.width / size.height;
					// Because best_ar starts at 0, the first test means cur_ar >= best_ar. For a
					// 800x480 holder with sizes 640x480, 800x480 and 1280x720, the loop takes
					// 640x480, replaces it with 800x480, and rejects 1280x720 as wider than the
					// holder.
					if((ideal_ar - cur_ar) <= (ideal_ar - best_ar) && size.width <= holder_width) {
						if(size.width >= best_width) {
							best_ar = cur_ar;
							best_width = size.width;
							best_height = size.height;
						}
					}
				}
				if (best_width == 0 || best_height == 0) {
					Log.d(TAG, "Use default camera parameters");
					best_width = 480;
					best_height = 320;
				}
				int cur_width = parameters.getPreviewSize().width;
				int cur_height = parameters.getPreviewSize().height;
				Log.d(TAG, "PreviewSize before: " + cur_width + "x" + cur_height);
				parameters.setPreviewSize(best_width, best_height);
				cur_width = parameters.getPreviewSize().width;
				cur_height = parameters.getPreviewSize().height;

				Log.d(TAG, "PreviewSize after: " + cur_width + "x" + cur_height);
				optimal_width = best_width;
				optimal_height = best_height;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				AppExceptionHandler.logError(ex, "surfaceChanged exception");				
				optimal_width = 480;
				optimal_height = 320;
				parameters.setPreviewSize(optimal_width, optimal_height);
			}				

			// The chosen size is recorded before startPreview, so the preview width and height
			// keep it even if starting the preview throws.
			camera.setParameters(parameters);			
			preview_width = optimal_width;
			preview_height = optimal_height;
			try {
				camera.startPreview();
			} 
			catch (Throwable ex) {
				AppExceptionHandler.logError(ex, "best_width:" + optimal_width + ", best_height:" + optimal_height);
				throw ex;
			}
		}
	}

	public float getHorizontalViewAngle() {
		float result;
		if(camera == null)
			result = DEFAULT_VIEW_ANGLE;
		else {
			try {
				result = camera.getParameters().getHorizontalViewAngle();
				// fall back to the default for implausible values
				if (result > 80 || result < 30)
					result = DEFAULT_VIEW_ANGLE;
			} catch (Throwable ex) {
				ex.printStackTrace();
				result = DEFAULT_VIEW_ANGLE;
			}
		}
		return result;
	}

	public void release() {
		if(camera != null) {
			// Each step's errors are swallowed separately so the field is always cleared, which
			// lets a later open start fresh.
			try {camera.stopPreview();} catch (Throwable e) {}
			try {camera.release();}   catch (Throwable e) {}
			camera=null;
		}		
	}
}
