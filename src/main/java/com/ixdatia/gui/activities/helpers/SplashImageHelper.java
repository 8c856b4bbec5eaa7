/*
 * Shows a custom splash image in a borderless dialog over the current activity while the app is in
 * the foreground. The image comes from a file supplied by CustomizeService and is scaled to nearly
 * fill the screen. The dialog closes on an outside touch or after SPLASH_TIMEOUT. The dialog is
 * held in a static field that dismissSplashImage clears, and errors are logged rather than thrown.
 */
package com.ixdatia.gui.activities.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.services.CustomizeService;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

import java.io.File;
import java.io.FileInputStream;

public class SplashImageHelper {
	
	private static final String TAG = "SplashImageHelper";
	/**
	 * Time in milliseconds before the splash is dismissed automatically.
	 */
	private static final long SPLASH_TIMEOUT = 3000;
	
	private static Dialog dialog;
	/**
	 * new Handler() binds to the looper of the thread that first loads this class, and the timeout
	 * runs on that thread.
	 */
	private static Handler handler = new Handler();
	
	public static void showSplashImage() {
		try {		
			if (AppGui.instance().isAppForeground()) {
				Activity activity = AppGui.instance().currentActivity();
				CustomizeService customize = App.instance().getCustomize();
				File splash_image_file = customize.getSplashImageFile();
				// A missing file shows nothing.
				if (splash_image_file.exists())
					showSplash(activity, splash_image_file);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			AppExceptionHandler.logError(ex, "showSplashImage():");
		}		
	}

		
	public static void dismissSplashImage() {
		try {
			// After a dismissal the field is null, so further calls do nothing.
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	
	private static void showSplash(final Activity activity, File splash_image_file) throws Throwable {	
		//image
		ImageView image_view = new ImageView(activity);
		image_view.setAdjustViewBounds(true);
		image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		FileInputStream is = new FileInputStream(splash_image_file);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		image_view.setImageBitmap(bitmap);
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Log.d(TAG, "showSplash(), w:"+width+", h:"+height);
		
		// Shrink the image until it fits the screen, then grow it to nearly fill the screen
		ScreenMetricsService screen_metrics = App.instance().getScreenMetrics();
		// Example on a 1080x1920 screen: a 400x200 bitmap needs no shrinking, and twenty 5% steps
		// grow it to about 1061x531, where the width first reaches 95% of 1026. A 2000x1000 bitmap
		// shrinks by 5% thirteen times to about 1027x513, which is already past 1026, so it does
		// not grow.
		while (width>=screen_metrics.widthPixels || height>=screen_metrics.heightPixels) {
			width*=0.95f;
			height*=0.95f;			
		}
		float expected_width = screen_metrics.widthPixels*0.95f;
		float expected_height = screen_metrics.heightPixels*0.95f; 
		while (width<expected_width && height<expected_height) {
			width*=1.05f;
			height*=1.05f;			
		}
		
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(image_view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		dialog.setCanceledOnTouchOutside(true);
		
		// Uses the splash animation style and dims the screen behind the dialog by 0.9.
		dialog.getWindow().getAttributes().windowAnimations = R.style.SplashAnimation;
	    WindowManager.LayoutParams dlp = dialog.getWindow().getAttributes();
	    dlp.dimAmount=0.9f;
	    dialog.getWindow().setAttributes(dlp);
	    
		dialog.show();
		
		ViewGroup.LayoutParams lp = image_view.getLayoutParams();
		// The computed size is applied after the dialog is shown, with any fraction truncated.
		lp.width = (int) width;
		lp.height = (int) height;
		image_view.setLayoutParams(lp);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
    			dismissSplashImage();
            }
        }, SPLASH_TIMEOUT);
	}

}
