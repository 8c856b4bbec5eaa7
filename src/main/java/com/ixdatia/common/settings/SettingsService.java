package com.ixdatia.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.iconproviders.UserColorsService;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UUIDUtils;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * Application settings service.
 * Settings are used and changes are monitored through listeners.
 * <ul>
 * <li>user registration and login information
 * <li>measurement and temperature units
 * <li>media files options and storage path
 * </ul>
 * Service is declared in
 * {@link com.ixdatia.common.App App} class.
 * @see com.ixdatia.common.App App
 */
public class SettingsService
{
   public static final String TAG = "SettingsService";

   public static final String USER_SETTINGS_KEY = "user_settings";

   public static final String IS_REGISTERED_KEY = "is_registered";
   public static final String LOGIN_KEY = "login";
   public static final String PASSWORD_KEY = "password";
   public static final String NICKNAME_KEY = "nickname";
   public static final String USER_COLOR_KEY = "user_color";

   public static final String USER_STATUS_KEY = "user_status";

   public static final String DEMO_MODE_KEY = "demo_mode";
   public static final String LANGUAGE_KEY = "language";
   public static final String MEAS_UNIT_KEY = "meas_unit";
   public static final String TEMP_UNIT_KEY = "temp_unit";

   public static final String COPY_MEDIA_FILES_KEY = "copy_media_files";
   public static final String REMOVE_UNUSED_MEDIA_FILES_KEY = "remove_unused_media_files";
   public static final String STORAGE_PATH_KEY = "storage_path";

   private static final String APP_FIRST_START_KEY = "app_first_start";
   private static final String APP_CUR_VERSION_CODE_KEY = "app_cur_version_code";

   public static final String BOOL_FALSE = "0";
   public static final String BOOL_TRUE = "1";
   public static final String BOOL_NOT_SELECTED = "";
   public static final String MEAS_UNIT_NOT_SELECTED = "";
   public static final String MEAS_UNIT_METRIC = "1";
   public static final String MEAS_UNIT_IMPERIAL = "2";
   public static final String TEMP_UNIT_NOT_SELECTED = "";
   public static final String TEMP_UNIT_CELSIUS = "C";
   public static final String TEMP_UNIT_FAHRENHEIT = "F";

   public static final String GENERATED_DEVICE_ID = "generated_device_id";

   private String version;
   private int version_code;
   private String os_version;
   private String os_version_long;
   private int platform_type;
   private String device_id;
   private boolean is_emulator;

   private boolean demo_mode;
   private boolean demo_mode_notification_shown;

   private String language;
   private Locale locale;
   private String culture;
   private boolean language_changed;

   private String meas_unit;
   private String temp_unit;
   private boolean imperial;
   private boolean fahrenheit;

   private boolean elevation_api;

   private Boolean copy_media_files;
   private Boolean remove_unused_media_files;
   private String storage_path;

   private boolean app_first_start;

   private List<OnSettingsChangedListener> listeners = new ArrayList<OnSettingsChangedListener>();

   /**
    * The setters fire listeners only when the value actually changes; exchangeSettings writes the
    * fields directly and fires once at the end instead.
    */
   public class UserSettings
   {  private boolean is_registered = false;  // is user registered on Server
      private String login;               // Server login
      private String password;            // Server password
      private String nickname = "";       // Server nickname
      private String color = "";          // Server color
      private int status;                 // Server status

      public void setRegistered(boolean is_registered)
      {
         if (this.is_registered != is_registered)
         {
            this.is_registered = is_registered;
            fireSettingsChanged(true);
         }
      }

      public boolean isRegistered()
      {
         return this.is_registered;
      }

      public void setLogin(String login)
      {
         if(!StringUtils.equals(this.login, login))
         {
            this.login = login;
            // A login or nickname change resets the demo notice flag, so the notice can be shown
            // again for the new account.
            setDemoModeNotificationShown(false);
            fireSettingsChanged(true);
         }
      }

      public String getLogin()
      {
         return this.login;
      }

      public void setPassword(String password)
      {
         if (!StringUtils.equals(this.password, password))
         {
            this.password = password;
            fireSettingsChanged(true);
         }
      }

      public String getPassword()
      {
         return this.password;
      }

      public void setNickname(String nickname)
      {
         if (!StringUtils.equals(this.nickname, nickname))
         {
            this.nickname = nickname;
            setDemoModeNotificationShown(false);
            fireSettingsChanged(true);
         }
      }

      public String getNickname()
      {
         return this.nickname;
      }

      public void setColor(String color)
      {
         if (!StringUtils.equals(this.color, color))
         {
            this.color = color;
            fireSettingsChanged(true);
         }
      }

      public void setColorInt(int color)
      {
         setColor(Utils.colorToString(color));
      }

      public String getColor()
      {  // default is red
         // The value -65536 is the ARGB int 0xFFFF0000, opaque red.
         return StringUtils.isEmpty(this.color) ? Utils.colorToString(UserColorsService.DEFAULT_COLOR) : this.color;
      }

      public int getColorInt()
      {
         return Utils.colorToInt(getColor());
      }

      public void setStatus(int status)
      {
         if (this.status != status)
         {
            this.status = status;
            // Status changes are reported as not account related, unlike the other user fields.
            fireSettingsChanged(false);
         }
      }

      public int getStatus()
      {
         return this.status;
      }
   }

   private UserSettings user_settings = new UserSettings();


   /**
    * Returns platform type, constant for this application
    * @return platform type
    */
   public int getPlatformType()
   {
      return platform_type;
   }

   /**
    * Returns application version string
    * @return - version string
    */
   public String getVersion()
   {
      return version;
   }

   /**
    * Returns OS (Android) version string
    * @return - OS version string
    */
   public String getOSVersion()
   {
      return os_version;
   }

   /**
    * Returns detailed OS version string
    * @return - detailed OS version string
    */
   public String getOSVersionLong()
   {
      return os_version_long;
   }

   /**
    * Returns unique device identifier.
    * @return - android secure's device ID
    */
   public String getDeviceID()
   {
      return device_id;
   }

   /**
    * Indicates if application is running on emulator.
    * @return - true if started on emulator
    */
   public boolean isEmulator()
   {
      return is_emulator;
   }

   /**
    * Sets demo mode.<br>
    * Fires settings change event.
    * @param demo_mode - enable/disable demo mode
    */
   public void setDemoMode(boolean demo_mode)
   {
      if (this.demo_mode != demo_mode)
      {
         this.demo_mode = demo_mode;
         fireSettingsChanged(false);
      }
   }

   /**
    * Indicates if demo mode is enabled.
    * @return - true if demo mode
    */
   public boolean isDemoMode()
   {
      return demo_mode;
   }

   /**
    * Sets demo mode notification showed state.
    * @param shown - true if notification was shown
    */
   public void setDemoModeNotificationShown(boolean shown)
   {
      demo_mode_notification_shown = shown;
   }

   /**
    * Indicates if demo mode notification showed.
    * @return - true if demo mode notification was shown
    */
   public boolean demoModeNotificationShown()
   {
      return demo_mode_notification_shown;
   }

   /**
    * Returns current locale.
    * @return - current locale
    */
   public Locale getLocale()
   {
      return locale;
   }

   /**
    * Check if language code or country is the locale's.
    * @param language - language code
    * @param country - country
    * @return - true if locale of language or country
    */
   public boolean isLocaleOfLanguageOrCountry(String language, String country)
   {
      return locale != null && (StringUtils.equals(locale.getLanguage(), language) || StringUtils.equals(locale.getCountry(), country));
   }

   /**
    * Indicates if this is the first application start.
    * @return - true if this is first application start
    */
   public boolean getAppFirstStart()
   {
      return app_first_start;
   }

   /**
    * Returns current culture string, ex.: en_US, fr_FR etc.,
    * or only the language code if the locale has no country.
    * @return - current culture string
    */
   public String getCulture()
   {
      return culture;
   }

   /**
    * Indicates if measurement units are imperial (or metric otherwise).
    * @return - true if imperial (measured in miles or feet) units
    */
   public boolean isImperial()
   {
      return imperial;
   }

   /**
    * Indicates if temperature units are Fahrenheit (or Celsius otherwise).
    * @return - true if Fahrenheit (or Celsius otherwise) units
    */
   public boolean isFahrenheit()
   {
      return fahrenheit;
   }

   /**
    * Enable/disable elevation API.<br>
    * Fires settings change event.
    * @param elevation_api - enable/disable elevation API
    */
   public void setElevationAPI(boolean elevation_api)
   {
      if (this.elevation_api != elevation_api)
      {
         this.elevation_api = elevation_api;
         fireSettingsChanged(false);
      }
   }

   /**
    * Indicates if using elevation API.
    * @return - true if using Elevation API
    */
   public boolean getElevationAPI()
   {
      return elevation_api;
   }

   /**
    * Enable/disable media files copy on record save.
    * @param value - enable/disable files copy
    */
   public void setCopyMediaFiles(Boolean value)
   {
      Log.d(TAG, "setCopyMediaFiles():" + value);
      copy_media_files = value;
   }

   /**
    * Returns configured media files copy option on record save.
    * @return - files copy option
    */
   public Boolean getCopyMediaFiles()
   {
      return copy_media_files;
   }

   /**
    * Enable/disable media files remove on delete cached records
    * @param value - enable/disable files remove (cleanup)
    */
   public void setRemoveUnusedMediaFiles(Boolean value)
   {
      Log.d(TAG, "setRemoveUnusedMediaFiles():" + value);
      remove_unused_media_files = value;
   }

   /**
    * Returns configured media files remove option on delete cached records.
    * @return - files remove option
    */
   public Boolean getRemoveUnusedMediaFiles()
   {
      return remove_unused_media_files;
   }

   /**
    * Returns configured media files remove option on delete cached records.
    * @param def_value - default value, when not configured by user
    * @return - files remove option
    */
   public boolean getRemoveUnusedMediaFiles(boolean def_value)
   {
      // Null means the user has never chosen a value, in which case the caller's default applies.
      return (remove_unused_media_files != null) ? remove_unused_media_files.booleanValue() : def_value;
   }

   public void setStoragePath(String storage_path)
   {
      this.storage_path = storage_path;
   }

   public String getStoragePath()
   {
      return storage_path;
   }

   public UserSettings userSettings()
   {
      return user_settings;
   }

   /**
    * Adds settings changed listener.
    * @param listener - settings changed listener
    * @see OnSettingsChangedListener OnSettingsChangedListener
    */
   public void addChangedListener(OnSettingsChangedListener listener)
   {
      listeners.add(listener);
   }

   /**
    * Removes settings changed listener
    * @param listener - listener to remove
    * @see OnSettingsChangedListener OnSettingsChangedListener
    */
   public void removeChangedListener(OnSettingsChangedListener listener)
   {
      listeners.remove(listener);
   }

   private void fireSettingsChanged(boolean account_related)
   {
      // Listeners are called on the calling thread in the order they were added; adding or
      // removing a listener from inside a callback would fail with a
      // ConcurrentModificationException from the ArrayList.
      for (OnSettingsChangedListener l : listeners)
      {
         l.onSettingsChanged(this, account_related);
      }
   }


   public void init(Context ctx)
   {
      this.platform_type = 2;

      try
      {
         PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
         this.version = pi.versionName;
         this.version_code = pi.versionCode;
      }
      catch(PackageManager.NameNotFoundException e)
      {
         // version_code stays 0 in this case, so the stored version code is written as 0.
         this.version = "Unknown";
         e.printStackTrace();
      }

      this.os_version = Build.VERSION.RELEASE;

      StringBuffer buf = new StringBuffer();
      buf.append(Build.VERSION.RELEASE);
      buf.append(", SDK: " + Build.VERSION.SDK_INT);
      buf.append(", Board: " + Build.BOARD);
      buf.append(", Device: " + Build.DEVICE);
      buf.append("\nDisplay: " + Build.DISPLAY);
      buf.append("\nManufacturer: " + Build.MANUFACTURER);
      buf.append("\nModel: " + Build.MODEL);
      this.os_version_long = buf.toString();

      this.device_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      // Devices with no id or with this one fixed id are treated as emulators and get a random id,
      // so the id is not stable across launches.
      if(this.device_id == null || this.device_id.toUpperCase().equals("9774D56D682E549C"))
      {  // is emulator
         this.is_emulator = true;
         this.device_id = "EMULATOR_" + new Random().nextInt(100000);
      }

      // in case of no device id, generate one
      if(StringUtils.isEmpty(this.device_id))
      {
         CustomValuesService custom_values = App.instance().getCustomValues();
         this.device_id = custom_values.getString(GENERATED_DEVICE_ID, null);
         if(this.device_id == null)
         {  // generate unique ID for this device
            this.device_id = "A_" + UUIDUtils.generateSequential().toString();
            custom_values.putString(GENERATED_DEVICE_ID, this.device_id);
            custom_values.commit();
         }
      }

      Log.d(TAG, "device_id:" + this.device_id);

      // Demo mode is always on after init; the stored value replaces it only when exchangeSettings
      // loads from prefs.
      demo_mode = true; // always start in demo mode

      CustomValuesService custom_values = App.instance().getCustomValues();

      // The flag is read before it is overwritten, so only the very first launch ever reports
      // true.
      this.app_first_start = custom_values.getBoolean(APP_FIRST_START_KEY, true);
      custom_values.putBoolean(APP_FIRST_START_KEY, false);

      int app_cur_version_code = custom_values.getInt(APP_CUR_VERSION_CODE_KEY, 0);
      if(app_cur_version_code == 0 || app_cur_version_code != version_code)
      {
         custom_values.putInt(APP_CUR_VERSION_CODE_KEY, version_code);
      }

      custom_values.commit();

      this.imperial = false;
      this.fahrenheit = false;

      this.elevation_api = true;

      // Fired as account related so listeners refresh everything after startup.
      fireSettingsChanged(true);
   }

   public void exchangeSettings(boolean from_prefs)
   {
      exchangeSettings(App.instance().getContext(), from_prefs);
   }

   public void exchangeSettings(Context ctx, boolean from_prefs)
   {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
      exchangeSettings(prefs, from_prefs);
   }

   public void exchangeSettings(SharedPreferences prefs, boolean from_prefs)
   {
      if(from_prefs)
      {  // load user related settings
         user_settings.is_registered = prefs.getBoolean(IS_REGISTERED_KEY, false);
         // Login and nickname are trimmed on load, but the password is kept exactly as stored.
         user_settings.login = StringUtils.trim(prefs.getString(LOGIN_KEY, ""));
         user_settings.password = prefs.getString(PASSWORD_KEY, "");
         user_settings.nickname = StringUtils.trim(prefs.getString(NICKNAME_KEY, ""));
         user_settings.color = prefs.getString(USER_COLOR_KEY, "");
         user_settings.status = prefs.getInt(USER_STATUS_KEY, 0);

         demo_mode = prefs.getBoolean(DEMO_MODE_KEY, true);
         language = prefs.getString(LANGUAGE_KEY, "");
         setLocaleAndCultureByLanguage(language);
         meas_unit = prefs.getString(MEAS_UNIT_KEY, MEAS_UNIT_NOT_SELECTED);
         temp_unit = prefs.getString(TEMP_UNIT_KEY, TEMP_UNIT_NOT_SELECTED);

         String val = prefs.getString(COPY_MEDIA_FILES_KEY, BOOL_NOT_SELECTED);
         if (StringUtils.isNotBlank(val)) {
            copy_media_files = StringUtils.equals(val, BOOL_TRUE);
         }
         else {
            // if not selected - set preference value as not set
            copy_media_files = null;
         }

         val = prefs.getString(REMOVE_UNUSED_MEDIA_FILES_KEY, BOOL_NOT_SELECTED);
         if (StringUtils.isNotBlank(val)) {
            remove_unused_media_files = StringUtils.equals(val, BOOL_TRUE);
         }
         else {
            // if not selected - set preference value as not set
            remove_unused_media_files = null;
         }

         storage_path = prefs.getString(STORAGE_PATH_KEY, "");

         // An unset or unknown unit falls back to the locale, so for example a US locale with no
         // choice gives imperial.
         if (StringUtils.equals(meas_unit, MEAS_UNIT_METRIC)) {
            imperial = false;
         } else if (StringUtils.equals(meas_unit, MEAS_UNIT_IMPERIAL)) {
            imperial = true;
         } else {
            imperial = getImperialByLocale();
         }

         if (StringUtils.equals(temp_unit, TEMP_UNIT_CELSIUS)) {
            fahrenheit = false;
         } else if (StringUtils.equals(temp_unit, TEMP_UNIT_FAHRENHEIT)) {
            fahrenheit = true;
         } else {
            fahrenheit = getFahrenheitByLocale();
         }

         fireSettingsChanged(true);
      }
      else
      {  // save user related setting values
         SharedPreferences.Editor editor = prefs.edit();
         editor.putBoolean(IS_REGISTERED_KEY, user_settings.is_registered);
         editor.putString(LOGIN_KEY, user_settings.login);
         editor.putString(PASSWORD_KEY, user_settings.password);
         editor.putString(NICKNAME_KEY, user_settings.nickname);
         editor.putString(USER_COLOR_KEY, user_settings.color);
         editor.putInt(USER_STATUS_KEY, user_settings.status);
         editor.putBoolean(DEMO_MODE_KEY, demo_mode);
         editor.putString(LANGUAGE_KEY, language);
         // The temperature unit is loaded above but not written in this branch.
         editor.putString(MEAS_UNIT_KEY, meas_unit);

         if (copy_media_files != null) {
            // save as "1" or "0"
            editor.putString(COPY_MEDIA_FILES_KEY, copy_media_files?BOOL_TRUE:BOOL_FALSE);
         }
         else {
            // not selected - save as empty ""
            editor.putString(COPY_MEDIA_FILES_KEY, BOOL_NOT_SELECTED);
         }

         if (remove_unused_media_files != null) {
            // save as "1" or "0"
            editor.putString(REMOVE_UNUSED_MEDIA_FILES_KEY, remove_unused_media_files?BOOL_TRUE:BOOL_FALSE);
         }
         else {
            // not selected - save as empty ""
            editor.putString(REMOVE_UNUSED_MEDIA_FILES_KEY, BOOL_NOT_SELECTED);
         }
         editor.putString(STORAGE_PATH_KEY, storage_path);
         // commit() writes synchronously on the calling thread.
         editor.commit();
      }
   }

   public void setLocaleAndCultureByLanguage(String language)
   {  Log.d(TAG, "setLocaleAndCultureByLanguage(), language:" + language);
      // An empty language falls back to the system locale, not the app's default locale.
      if(!StringUtils.isEmpty(language))
         locale = new Locale(language);
      else
         locale = Resources.getSystem().getConfiguration().locale;

      // Example: the locale fr_FR gives the culture "fr_FR", while a plain new Locale("fr") has no
      // country and gives "fr".
      String country_code = locale.getCountry();
      if(StringUtils.isBlank(country_code))
      {
         culture = locale.getLanguage();
      }
      else
      {
         culture = locale.getLanguage() + "_" + country_code;
      }

      // Time formatting is reset so that it uses the new locale.
      TimeHelper.reset();
   }

   public boolean languageChanged()
   {
      return this.language_changed;
   }

   public void setLanguageChanged()
   {
      this.language_changed = true;
   }

   public void resetLanguageChanged()
   {
      this.language_changed = false;
   }

   private boolean getImperialByLocale()
   {
      return StringUtils.equals(locale.getCountry(), "US");
   }

   private boolean getFahrenheitByLocale()
   {
      return StringUtils.equals(locale.getCountry(), "US");
   }

   /**
    * Indicates if user is registered to Server.
    * @return is user registered to Server
    */
   public boolean isRegistered()
   {
      boolean is_registered = user_settings.isRegistered();
      String login = user_settings.getLogin();
      String password = user_settings.getPassword();

      // A registered flag alone is not enough; an empty login or password makes the user count as
      // unregistered.
      return is_registered && StringUtils.isNotEmpty(login) && StringUtils.isNotEmpty(password);
   }
}
