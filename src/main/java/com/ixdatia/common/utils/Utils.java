/*
 * Static helpers shared across the app: formatting speeds and decimals for the unit system chosen
 * in settings, converting colors, URIs and resource ids, passing a POI through a Bundle, comparing
 * positions and nullable values, and starting, stopping, scheduling and probing Android services.
 * The methods do not depend on each other's state. The ones that need settings, account data,
 * strings or a Context fetch them through App.instance() at each call, so the App object must
 * already exist, and results reflect the settings at call time. The two even-distance tables both
 * hold meters in descending order, one for each unit system.
 */
package com.ixdatia.common.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.hunting.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class Utils {

    /**
     * Log tag for the service-state messages written by isNativeServiceRunning.
     */
    public static final String TAG = "Utils";

    /**
     * Array of even metric distance values.
     * Values are specified in meters, in descending order.
     */
    public static final float[] METRIC_EVEN_DISTS =
            {10000, 8000, 5000, 3000, 2000, 1000, 800, 500, 300, 200, 100, 50, 25};

    /**
     * Array of even imperial distance values.
     * Values are specified in meters, in descending order.
     */
    public static final float[] IMPERIAL_EVEN_DISTS =
            {16093.44f, 12874.752f, 8046.72f, 4828.032f, 3218.688f, 1609.344f, 609.60004f, 304.80002f,
                    243.84f, 152.40001f, 91.44f, 60.96f, 30.48f, 15.24f};

    //------------------------------------------------------------------------------------------------------------------

    private static final String POI_BUNDLE_KEY = "POI_BUNDLE_KEY";

    //------------------------------------------------------------------------------------------------------------------

    public static String formatSpeed(double speed)
    {
        // The unit system is read from settings on every call, so a changed setting applies to the
        // next formatted value.
        if (!App.instance().getSettings().isImperial())
        {
            return formatSpeedMetric(speed);
        }
        else
        {
            // Imperial speed is the m/s value scaled by feet per meter, so the time unit stays
            // seconds: 10 m/s becomes about 32.8 and prints as "33ft/s".
            return formatSpeedImperial(DistanceConverter.metersToFeet(speed));
        }
    }

    private static String formatSpeedMetric(double meters_per_second)
    {
        // Math.round gives a whole number with no space before the unit; 2.5 m/s prints as "3m/s".
        return Math.round(meters_per_second) + "m/s";
    }

    private static String formatSpeedImperial(double feet_per_second)
    {
        return Math.round(feet_per_second) + "ft/s";
    }

    /**
     * Formats the given float value with given number of decimal places.
     * As a result the value will be rounded.
     */
    public static String formatDec(float val, int dec)
    {
        // For dec = 2 this builds "%1$.2f", so formatDec(3.14159f, 2) gives "3.14"; String.format
        // uses the default locale, which decides the decimal mark.
        String format = "%1$." + dec + "f";
        return String.format(format, val);
    }

    public static boolean isValidEmail(String email)
    {
        // The whole string must match Android's built-in email address pattern, not just a part of
        // it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String urlEncode(String str)
    {
        String str_res = "";
        try
        {
            // Encodes as UTF-8 form data, so a space becomes "+" and other reserved characters
            // become percent escapes.
            str_res = URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // The fallback is the deprecated one-argument encode, which uses the platform default
            // charset.
            str_res = URLEncoder.encode(str);
        }

        return str_res;
    }

    public static String format(int string_id, Object... args)
    {
        // Looks up the string resource, then fills its format placeholders from args in order.
        String str = App.instance().getString(string_id);
        return String.format(str, args);
    }

    public static String uriToString(Uri uri)
    {
        // Null maps to an empty string; stringToUri reverses this by mapping blank text back to
        // null.
        return uri == null ? "" : uri.toString();
    }

    public static Uri stringToUri(String uri)
    {
        // Blank covers null, empty and whitespace-only text, and all of these give null rather
        // than a Uri.
        return StringUtils.isBlank(uri) ? null : Uri.parse(uri);
    }

    public static boolean copyPosition(POI dest, POI src)
    {
        // Uses exact double comparison; only latitude and longitude are copied, and the result
        // tells the caller whether dest changed.
        if ((dest.getLatitude() != src.getLatitude()) || (dest.getLongitude() != src.getLongitude()))
        {
            dest.setLatitude(src.getLatitude());
            dest.setLongitude(src.getLongitude());

            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean setAltitude(POI dest, double altitude)
    {
        // Same pattern as copyPosition: true only when the stored altitude differed and was
        // replaced.
        if (dest.getAltitude() != altitude)
        {
            dest.setAltitude(altitude);

            return true;
        }
        else
        {
            return false;
        }
    }

    public static int getDrawableResourceId(Context context, String drawable_name)
    {
        // A null or empty name returns 0 without a lookup, the same value Android uses for no
        // resource.
        if (StringUtils.isEmpty(drawable_name))
        {
            return 0;
        }
        else
        {
            // Resolves the name as a drawable in this app's own package; an unknown name also
            // yields 0.
            return context.getResources().getIdentifier(drawable_name, "drawable", context.getPackageName());
        }
    }

    public static String getResourceEntryName(Context context, int resource_id)
    {
        // Ids of 0 or below skip the lookup and fall through to the empty string.
        if (resource_id > 0)
        {
            try
            {
                return context.getResources().getResourceEntryName(resource_id);
            }
            catch (Resources.NotFoundException ex)
            {
                // A missing resource is logged and reported as the empty string as well.
                ex.printStackTrace();
            }
        }

        return "";
    }

    public static void putPOIInBundle(Bundle dest, POI poi)
    {
        // The one-key overloads share POI_BUNDLE_KEY, so a POI stored here is found by
        // getPOIFromBundle(Bundle).
        putPOIInBundle(dest, poi, POI_BUNDLE_KEY);
    }

    public static void putPOIInBundle(Bundle dest, POI poi, String key)
    {
        dest.putSerializable(key, poi);
    }

    public static POI getPOIFromBundle(Bundle src)
    {
        return getPOIFromBundle(src, POI_BUNDLE_KEY);
    }

    public static POI getPOIFromBundle(Bundle src, String key)
    {
        // A null bundle, a missing key or a value of another type all give null.
        if (src == null)
        {
            return null;
        }

        Serializable ser = src.getSerializable(key);
        return ser instanceof POI ? (POI) ser : null;
    }

    public static void clearFromBundle(Bundle src, String key)
    {
        if (src != null)
        {
            src.remove(key);
        }
    }

    public static UUID getFileNameID(String file_path)
    {
        // Builds a name-based UUID from the path bytes in the default charset, so the same path
        // always yields the same UUID.
        return UUID.nameUUIDFromBytes(file_path.getBytes());
    }

    public static boolean hasPosition(POI poi)
    {
        // The exact point 0,0 counts as no position; one nonzero coordinate is enough, so latitude
        // 0 with longitude 12 counts as a position.
        return (poi != null) && ((poi.getLatitude() != 0.0) || (poi.getLongitude() != 0.0));
    }

    public static boolean arePositionsNear(GeoPoint p1, GeoPoint p2)
    {
        // Each axis is checked on its own against 0.0005 degrees, fifty times the tolerance in
        // arePositionsSame; a null point is never near anything.
        return (p1 != null) && (p2 != null)
                && (Math.abs(p1.getLatitude() - p2.getLatitude()) < 0.0005)
                && (Math.abs(p1.getLongitude() - p2.getLongitude()) < 0.0005);
    }

    public static boolean arePositionsSame(GeoPoint p1, GeoPoint p2)
    {
        return (p1 != null) && (p2 != null)
                && (Math.abs(p1.getLatitude() - p2.getLatitude()) < 0.00001) // 0.00001 difference is approximately 1m on the ground
                && (Math.abs(p1.getLongitude() - p2.getLongitude()) < 0.00001);
    }

    public static String getUserLogName()
    {
        AccountService account = App.instance().getAccount();
        SettingsService settings = App.instance().getSettings();

        // The result is the account type, a colon, then the login for registered users or the
        // nickname otherwise.
        String res = account.effectiveAccountType() + ":";

        if (settings.userSettings().isRegistered())
        {
            res += settings.userSettings().getLogin();
        }
        else
        {
            res += settings.userSettings().getNickname();
        }

        return res;
    }

    public static void startNativeService(Class<?> cls)
    {
        // Builds an explicit Intent for cls with the context held by App.
        Context context = App.instance().getContext();
        App.instance().getContext().startService(new Intent(context, cls));
    }

    public static void stopNativeService(Class<?> cls)
    {
        Context context = App.instance().getContext();
        App.instance().getContext().stopService(new Intent(context, cls));
    }

    public static void scheduleNativeService(Class<?> cls, long start_offset_millis)
    {
        // A negative offset only cancels the pending start
        Context context = App.instance().getContext();

        Intent service_intent = new Intent(context, cls);
        // Request code 0 and no flags give the same PendingIntent for the same class, which lets
        // the cancel below remove an earlier alarm for it.
        PendingIntent pi = PendingIntent.getService(context, 0, service_intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps at most one pending start per service class.
        am.cancel(pi);

        if (start_offset_millis >= 0)
        {
            // Elapsed realtime counts from boot, including sleep, and the WAKEUP type wakes the
            // device when the alarm fires.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + start_offset_millis, pi);
        }
    }

    public static boolean isNativeServiceRunning(Class<?> cls)
    {
        ActivityManager manager = (ActivityManager) App.instance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String cls_name = cls.getName();

        // Asks for every running service and compares each one's class name with the fully
        // qualified name of cls.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            String running_service = service.service.getClassName();
            if (cls_name.equals(running_service))
            {
                Log.d(TAG, "service " + cls_name + " is running");
                return true;
            }
        }

        Log.d(TAG, "service " + cls_name + " is not running");
        return false;
    }

    public static int colorToInt(String color_r_g_b_str)
    {
        try
        {
            // Any exception from parseColor lands in the catch, because it catches Throwable.
            return Color.parseColor(color_r_g_b_str);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            // Unparsable input gives the fixed opaque color 0xffff0000 instead of an error.
            return 0xffff0000;
        }
    }

    public static String colorToString(int color_int)
    {
        // Drops the alpha byte and prints six uppercase hex digits, so 0x80123456 becomes
        // "#123456".
        return String.format("#%06X", (0xFFFFFF & color_int));
    }

    // Decide whether a color is dark or not
    public static boolean isColorDark(int col_int)
    {
        // Each channel is 0 to 255, so the sum ranges from 0 to 765.
        int sum = Color.red(col_int) + Color.green(col_int) + Color.blue(col_int);
        // The cut-off is inclusive: grey 128,128,128 sums to exactly 384 and counts as dark, while
        // 129,128,128 does not.
        return sum <= 384;
    }

    public static int colorSetAlpha(int color, byte alpha)
    {
        // Keeps the RGB bits and puts alpha in the top byte; the byte's sign extension is shifted
        // out, so (byte) 0x80 gives alpha 0x80.
        return (color & 0xFFFFFF) | (alpha << 24);
    }


    public static boolean UUIDEquals(UUID uuid1, UUID uuid2)
    {
        // Two nulls are equal; a null and a non-null are not.
        return uuid1 == null ? uuid2 == null : uuid1.equals(uuid2);
    }

    public static boolean dateEquals(UtcDate date1, UtcDate date2)
    {
        // Same null rules as UUIDEquals, with UtcDate.equals deciding the rest.
        return date1 == null ? date2 == null : date1.equals(date2);
    }

    //----------------------------------------------------------------------------

    public static String getNicknameSubtitle(String nickname)
    {
        // A blank nickname gives null; otherwise the localized label and the nickname are joined
        // by ": ".
        return StringUtils.isNotBlank(nickname) ?
                String.format("%s: %s", App.instance().getString(R.string.account_nickname), nickname) : null;
    }

    public static void appendWithComma(StringBuilder res, String item)
    {
        // Blank items are skipped entirely, so they add no separators.
        if (StringUtils.isNotBlank(item))
        {
            // The separator goes in only when the builder already has text: appending "a", then
            // "b", then "  " to an empty builder gives "a, b".
            if (res.length() > 0)
            {
                res.append(", ");
            }
            res.append(item);
        }
    }
}
