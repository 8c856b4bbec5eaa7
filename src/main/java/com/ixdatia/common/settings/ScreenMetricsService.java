package com.ixdatia.common.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen pixel density metrics service:
 * <ul>
 * <li>convert from device independent pixels (dp) to real (px)
 * <li>returns pixel sizes of views, like fonts, markers etc.
 * </ul>
 * Service is declared in
 * {@link com.ixdatia.common.App App} class.
 * @see com.ixdatia.common.App App
 */
public class ScreenMetricsService
{
   private boolean is_tablet;
   private DisplayMetrics dm;
   
   public final int widthPixels;
   public final int heightPixels;
   public final float MapPOISize;
   public final float MapFontPrimarySize;
   public final float MapFontSecondarySize;
   public final float CameraFontPrimarySize;
   public final float CameraFontSecondarySize;

   private final static float MapPOISizeDip = 24.0f;
   private final static float MapFontPrimarySizeDip = 14.0f;
   private final static float MapFontSecondarySizeDip = 12.0f;
   private final static float CameraFontPrimarySizeDip = 16.0f;
   private final static float CameraFontSecondarySizeDip = 12.0f;
   
   public ScreenMetricsService(Context ctx)
   {
      // Any Android 3.x release counts as a tablet regardless of screen size; other versions need
      // an xlarge screen layout.
      if(Build.VERSION.RELEASE.startsWith("3."))
      {
         is_tablet = true;
      }
      else
      {
         Configuration config = ctx.getResources().getConfiguration();
         if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
         {
            is_tablet = true;
         }
      }

      // Sizes are computed once here from the metrics at construction time and are not
      // recalculated when the configuration changes.
      dm = ctx.getResources().getDisplayMetrics();
      widthPixels = dm.widthPixels;
      heightPixels = dm.heightPixels;
      // The fields must be assigned after dm, because convertFromDIPs reads it.
      MapPOISize = convertFromDIPs(MapPOISizeDip);
      MapFontPrimarySize = convertFromDIPs(MapFontPrimarySizeDip);
      MapFontSecondarySize = convertFromDIPs(MapFontSecondarySizeDip);
      CameraFontPrimarySize = convertFromDIPs(CameraFontPrimarySizeDip);
      CameraFontSecondarySize = convertFromDIPs(CameraFontSecondarySizeDip);
   }

   /**
    * Check if the device is a tablet (Android 3.x or extra large screen layout).
    * @return true if tablet device
    */
   public boolean isTablet()
   {
      return is_tablet;
   }

   /**
    * Convert value in dp (device independent pixel) to real screen pixels.
    * Used to dynamically and correctly render view sizes
    * @param val - dp value to convert
    * @return screen pixels
    * @see android.util.TypedValue TypedValue
    */
   public int convertFromDIPs(float val)
   {
      // The cast truncates toward zero, so on a 1.5 density display 14 dp becomes exactly 21 px,
      // and 24.4 px would become 24 px.
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, dm);
   }
}
