package com.ixdatia.common.settings;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen rotation service.<br>
 * Obtains screen rotation information.<br>
 * Service is declared in {@link com.ixdatia.common.App App} class.
 * 
 * @see com.ixdatia.common.App App
 */
public class ScreenRotationService
{
   public static final String TAG = "ScreenRotationService";

   private WindowManager window_manager;


   public ScreenRotationService(Context ctx)
   {
      this.window_manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
   }

   /**
    * Returns display current rotation angle, starting from normal screen
    * orientation.
    * @return degrees (0, 90, 180 or 270)
    */
   public int getRotationAngle()
   {
      int angle = 0;

      int rot = getRotation();
      switch(rot)
      {
         case Surface.ROTATION_90:
            angle = 90;
            break;
         case Surface.ROTATION_180:
            angle = 180;
            break;
         case Surface.ROTATION_270:
            angle = 270;
            break;
         case Surface.ROTATION_0:
         // Unknown rotation values map to 0 here, while isNaturalOrientationPortrait throws on
         // them.
         default:
            angle = 0;
            break;
      }
      return angle;
   }

   /**
    * Returns display current rotation angle, starting from normal screen
    * orientation, directly uses WindowManager.
    * @return Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180 or
    *         Surface.ROTATION_270
    */
   public int getRotation()
   {
      Display display = this.window_manager.getDefaultDisplay();
      return display.getRotation();
   }

   /**
    * Check if portrait device's native screen orientation.
    * @return true if portrait or false if landscape screen orientation.
    */
   public boolean isNaturalOrientationPortrait()
   {
      Display display = this.window_manager.getDefaultDisplay();
      int rot = display.getRotation();

      int width, height;
      // Width and height are swapped for 90 and 270 degrees, so the comparison always uses the
      // natural, unrotated dimensions.
      switch(rot)
      {
         case Surface.ROTATION_0:
         case Surface.ROTATION_180:
            // rotation is 0 or 180, current display is in its height layout
            width = display.getWidth();
            height = display.getHeight();
            break;
         case Surface.ROTATION_90:
         case Surface.ROTATION_270:
            // rotation is 90 or 270, current display is in its width layout
            width = display.getHeight();
            height = display.getWidth();
            break;
         default:
            throw new RuntimeException("Invalid display rotation value: " + rot);
      }

      // if width is less than height, then verify its native layout is portrait
      // else width is more than height, it's native layout is landscape
      return (width < height);
   }

   /**
    * Check if portrait or landscape screen orientation is "direct" or "reversed".
    * If device's native screen orientation is portrait and current screen rotation is 0 or 90 degrees,
    * or native orientation is landscape and rotation is 0 or 270 degrees - "direct", otherwise - "reversed".
    * @return false if "direct" or true if "reversed" portrait/landscape screen orientation.
    */
   public boolean isOrientationReversed()
   {
      Display display = this.window_manager.getDefaultDisplay();
      int rot = display.getRotation();
      boolean natural_portrait = isNaturalOrientationPortrait();

      // if current rotation is 0 or 90 and natural layout of display is portrait
      // or if current rotation is 0 or 270 and natural layout of display is landscape
      if((natural_portrait && (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_90)) || (!natural_portrait && (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_270)))
         return false;
      else
         return true;
   }
}
