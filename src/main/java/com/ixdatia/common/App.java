/*
 * Builds one process-wide object that creates the app's services, wires them together and hands
 * them out through getters. instance(Context) constructs it once, passing the shared settings,
 * custom values, server poller and orientation service into the services that need them, and then
 * runs init(), which registers this object as a listener and prepares the services that need
 * setup; uninit() undoes that work. As a listener it copies device, demo-mode and account details
 * from settings into the poller, hands the poller's login token to the overlay service, and
 * restarts polling on a position fix. activityChanging and activityChanged turn screen switches
 * into tracking modes.
 */
package com.ixdatia.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.ixdatia.common.data.DatabaseHelper;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.data.ServerOverlaysUsingThread;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.data.ServerPollerUsingThread;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.geo.OrientationServiceImpl;
import com.ixdatia.common.geo.SmoothHeadingService;
import com.ixdatia.common.iconproviders.AnimalSilIconsService;
import com.ixdatia.common.iconproviders.JournalTypeColorsService;
import com.ixdatia.common.iconproviders.TagIconsService;
import com.ixdatia.common.iconproviders.UserColorsService;
import com.ixdatia.common.iconproviders.UserStatusIconsService;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.services.CustomizeService;
import com.ixdatia.common.services.DiscreteGPSService;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.services.NetworkService;
import com.ixdatia.common.services.NetworkServiceImpl;
import com.ixdatia.common.services.RssService;
import com.ixdatia.common.services.SyncClientService;
import com.ixdatia.common.services.SyncClientServiceImpl;
import com.ixdatia.common.services.SyncEngineService;
import com.ixdatia.common.services.SyncEngineServiceImpl;
import com.ixdatia.common.services.SyncServerProxyService;
import com.ixdatia.common.services.SyncServerProxyServiceImpl;
import com.ixdatia.common.services.UserStatusService;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.AmmoService;
import com.ixdatia.common.settings.BatteryService;
import com.ixdatia.common.settings.CameraService;
import com.ixdatia.common.settings.GalleryService;
import com.ixdatia.common.settings.GroupControlService;
import com.ixdatia.common.settings.LocalPropertiesService;
import com.ixdatia.common.settings.OnSettingsChangedListener;
import com.ixdatia.common.settings.PowerService;
import com.ixdatia.common.settings.RecordsService;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.common.settings.ScreenRotationService;
import com.ixdatia.common.settings.ServerLogService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TagsService;
import com.ixdatia.common.settings.ThumbnailService;
import com.ixdatia.common.settings.TooltipService;
import com.ixdatia.common.settings.TooltipServiceImpl;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.common.settings.TrialsService;
import com.ixdatia.common.settings.WeaponsService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.weather.WeatherPollerService;
import com.ixdatia.gui.controls.tracking.TrackingNotification;

import java.io.File;
import java.util.Locale;

/**
 * The four listener roles are attached in init() and detached in uninit(), so callbacks arrive
 * only while the object is inited.
 */
public class App implements OnSettingsChangedListener,
							ServerPollerService.OnServerPollerLoginStatusListener,
							ServerPollerService.OnServerPollerResultsListener,
							OnOrientationChangedListener
{
	private static final String TAG = "AppInstance";
	
	/**
	 * Stays null until instance(Context) first runs, so instance() returns null before then.
	 */
	private static App _instance = null;
	
	/**
	 * Lets init() and uninit() run their work once per cycle; uninit() resets it, so a later
	 * init() runs again on the same services.
	 */
	private boolean inited = false;
	
	/**
	 * Set only when the singleton is first built; a Context passed to later instance(Context)
	 * calls is ignored.
	 */
	private Context ctx;

	/**
	 * Shared by the protocol, poller, orientation and tracks services; its change events drive
	 * onSettingsChanged.
	 */
	private SettingsService settings;
	private CustomValuesService custom_values;
	private PowerService power;
	private ServerProtocol server_protocol;
    /**
     * Shared by the account, orientation, tracking, GPS and user-status services; this class feeds
     * it credentials and restarts it on position fixes.
     */
    private ServerPollerService server_poller;
    private TagsService tags_service;
    private RecordsService records_service;
    private GalleryService gallery_service;
    private AmmoService ammo_service;
    private WeaponsService weapons_service;
    private LayersService layers;
    private AccountService account;
    private GroupControlService group_control;
    private OrientationService orientation;
    private BatteryService battery;
    private TrackControlService track_control;
    private DiscreteGPSService discrete_gps;
    private TracksService tracks;
    private SmoothHeadingService smooth_heading;
    private WeatherPollerService weather_poller;
    private ScreenMetricsService screen_metrics;
    private ScreenRotationService screen_rotation;
    private DatabaseHelper database_helper;
    private MediaStorageService media_storage;
    private LocalPropertiesService local_properties;
    private TooltipService tooltip;
    private ServerOverlaysService server_overlays;
    private CameraService camera_service;
    private ThumbnailService thumbnail;
    private TagIconsService tag_icons;
    private UserColorsService user_colors;
    private UserStatusIconsService user_status_icons;
    private JournalTypeColorsService journal_type_colors;
    private AnimalSilIconsService animal_sil_icons;
    private ServerLogService server_log;
    private TrialsService trials;
    private SyncClientService sync_client;
    private SyncServerProxyService sync_server_proxy;
    private SyncEngineService sync_engine;
    private NetworkService network;
    private UserStatusService user_status;
    private RssService rss;
    private CustomizeService customize;
	    
	/**
	 * Creates each service after every service it receives. For example, server_protocol needs
	 * settings, server_poller needs both, and track_control needs the poller, orientation and
	 * battery. Nothing is started or registered here; that waits for init().
	 */
	private App(Context ctx) {
		this.ctx = ctx;

		settings = new SettingsService();
		custom_values = new CustomValuesService(ctx);
		power = new PowerService(ctx);
	    server_protocol = new ServerProtocol(settings);
	    server_poller = new ServerPollerUsingThread(settings, server_protocol);
	    tags_service = new TagsService();
	    records_service = new RecordsService();
	    gallery_service = new GalleryService();
	    ammo_service = new AmmoService();
	    weapons_service = new WeaponsService();
	    layers = new LayersService();
	    account = new AccountService(ctx, settings, custom_values, server_poller);
	    group_control = new GroupControlService(custom_values);
	    orientation = new OrientationServiceImpl(ctx, settings, custom_values, server_poller);
	    battery = new BatteryService();
	    // track_control, discrete_gps and tracks must be built in this order because each later
	    // one is given the earlier ones.
	    track_control = new TrackControlService(ctx, server_poller, orientation, battery, TrackingNotification.class);
	    discrete_gps = new DiscreteGPSService(server_poller, orientation, track_control, TrackingNotification.class);
	    tracks = new TracksService(server_poller, orientation, track_control, discrete_gps, settings);
	    smooth_heading = new SmoothHeadingService(orientation);
	    weather_poller = new WeatherPollerService(orientation);
	    screen_metrics = new ScreenMetricsService(ctx);
	    screen_rotation = new ScreenRotationService(ctx);
	    database_helper = new DatabaseHelper(ctx);
	    media_storage = new MediaStorageService();
	    local_properties = new LocalPropertiesService(ctx);
	    tooltip = new TooltipServiceImpl(custom_values, orientation);
	    // Built from the protocol alone; its token arrives later through
	    // onServerPollerLoginStatus.
	    server_overlays = new ServerOverlaysUsingThread(server_protocol);
	    camera_service  = new CameraService();
	    thumbnail = new ThumbnailService(ctx);
	    tag_icons = new TagIconsService(ctx);
	    user_colors = new UserColorsService();
	    user_status_icons = new UserStatusIconsService(ctx);
	    journal_type_colors = new JournalTypeColorsService(ctx);
	    animal_sil_icons = new AnimalSilIconsService(ctx);
	    server_log = new ServerLogService();
	    trials = new TrialsService();
	    sync_client = new SyncClientServiceImpl();
	    sync_server_proxy = new SyncServerProxyServiceImpl();
	    sync_engine = new SyncEngineServiceImpl();
	    network = new NetworkServiceImpl(ctx);
	    user_status = new UserStatusService(server_poller);
	    rss = new RssService();
	    customize = new CustomizeService(ctx);	    

		// Installed last. The handler records the default handler present at this moment and
		// forwards to it after reporting. Its reporting reads App.instance(), which is assigned
		// only after this constructor returns.
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler()); 
	}
	
	/**
	 * Does nothing once inited. Its order matters: the settings listener is added before
	 * settings.init and exchangeSettings, so any change events those calls raise already reach
	 * onSettingsChanged and load the poller.
	 */
	private void init() {
		if(!inited) {
			Log.d(TAG,"init()");

			settings.addChangedListener(App.this);
			settings.init(ctx);
			settings.exchangeSettings(ctx,true);

			account.init();
			// Registering here means login tokens flow to server_overlays only after init().
			server_poller.addLoginStatusListener(this);
			server_poller.addResultsListener(this);

			orientation.addChangedListener(App.this);
			
			track_control.init();
			
			database_helper.init();
			
			media_storage.init();
			
			layers.load();
			
			inited = true;
		}		
	}

    @SuppressWarnings("unused")
	private void initLogCat(Context ctx) {
        try{
            File log_cat = new File(Environment.getExternalStorageDirectory()+"/IxdaTiaLogCat.txt");
            log_cat.createNewFile();
            // "-v time" adds timestamps and "-f" names the output file.
            String[] cmd = new String[]{ "logcat", "-v", "time", "-f", log_cat.getAbsolutePath() };
            Runtime.getRuntime().exec(cmd);
        }catch(Throwable e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Reverses init(). It stops the thumbnail, orientation, poller and tooltip work, removes this
     * object's listeners, commits custom values and closes the database. When not inited it only
     * logs. The singleton itself survives, so a later instance(Context) re-initialises the same
     * objects.
     */
    public void uninit() {
    	Log.d(TAG,"uninit()");
    	if(!inited) {
    		Log.d(TAG,"uninit() - skipped");
    	}else {
	    	thumbnail.stop();
	    	
    		orientation.stop();
    		orientation.removeChangedListener(App.this);
    		
    		// Listeners are removed only after the poller is stopped.
    		server_poller.stop(true);
    		server_poller.removeLoginStatusListener(App.this);
			server_poller.removeResultsListener(App.this);
			
			settings.setDemoModeNotificationShown(false);
			settings.removeChangedListener(App.this);
			
			tooltip.stop();
			
			// Custom values are committed before the database is closed at the end.
			custom_values.commit();
			
			database_helper.close(); //close database
    		
    		inited = false;
    	}
    }
    
	public Context getContext() {
		return ctx;
	}

	public SettingsService getSettings() {
		return settings;
	}

	public CustomValuesService getCustomValues() {
		return custom_values;
	}

	public PowerService getPower() {
		return power;
	}

	public ServerProtocol getProtocol() {
		return server_protocol;
	}
	
	public ServerPollerService getPoller() {
		return server_poller;
	}
	
	public TagsService getTags() {
		return tags_service;
	}
	
	public RecordsService getRecords() {
		return records_service;
	}

	public GalleryService getGallery() {
		return gallery_service;
	}

	public AmmoService getAmmo() {
		return ammo_service;
	}
	
	public WeaponsService getWeapons() {
		return weapons_service;
	}
	
	public LayersService getLayers() {
		return layers;
	}
	
	public AccountService getAccount() {
		return account;
	}

	public GroupControlService getGroupControl() {
		return group_control;
	}
	
	public OrientationService getOrientation() {
		return orientation;
	}

	public BatteryService getBattery() {
		return battery;
	}

	public TrackControlService getTrackControl() {
		return track_control;
	}
	
	public DiscreteGPSService getDiscreteGPS() {
		return discrete_gps;
	}
	
	public TracksService getTracks() {
		return tracks;
	}
	
	public SmoothHeadingService getSmoothHeading() {
		return smooth_heading;
	}
	
	public WeatherPollerService getWeatherPoller() {
		return weather_poller;
	}
	
	public ScreenMetricsService getScreenMetrics() {
		return screen_metrics;
	}
	
	public ScreenRotationService getScreenRotation() {
		return screen_rotation;
	}

	public DatabaseHelper getDatabaseHelper() {
		return database_helper;
	}

	public MediaStorageService getMediaStorage() {
		return media_storage;
	}

	public LocalPropertiesService getLocalProperties() {
		return local_properties;
	}

	public TooltipService getTooltip() {
		return tooltip;
	}

	public ServerOverlaysService getServerOverlays() {
		return server_overlays;
	}

	public CameraService getCamera() {
		return camera_service;
	}
	
	public ThumbnailService getThumbnail() {
		return thumbnail;
	}
	
	public TagIconsService getTagIcons() {
		return tag_icons;
	}
	
	public UserColorsService getUserColors() {
		return user_colors;
	}

	public UserStatusIconsService getUserStatusIcons() {
		return user_status_icons;
	}

	public JournalTypeColorsService getJournalTypeColors() {
		return journal_type_colors;
	}
	
	public AnimalSilIconsService getAnimalSilIcons() {
		return animal_sil_icons;
	}
	
	public ServerLogService getServerLog() {
		return server_log;
	}
	
	public TrialsService getTrials() {
		return trials;
	}

	public SyncClientService getSyncClient() {
		return sync_client;
	}

	public SyncServerProxyService getSyncServerProxy() {
		return sync_server_proxy;
	}
	
	public SyncEngineService getSyncEngine() {
		return sync_engine;
	}
	
	public NetworkService getNetwork() {
		return network;
	}
	
	public UserStatusService getUserStatus() {
		return user_status;
	}
	
	public RssService getRss() {
		return rss;
	}
	
	public CustomizeService getCustomize() {
		return customize;
	}
	
	/**
	 * These resource helpers resolve ids against the stored Context's resources, so they follow
	 * whatever locale setLocale last applied.
	 */
	public Drawable getDrawable(int id) {
		return ctx.getResources().getDrawable(id);
	}

	public String getString(int id) {
		return ctx.getResources().getString(id);
	}

	public String[] getStringArray(int id) {
		return ctx.getResources().getStringArray(id);
	}

	public Bitmap decodeBitmap(int id) {  
		return BitmapFactory.decodeResource(ctx.getResources(),id);
	}
	
	/**
	 * Fills a format-string resource with String.format in the default locale. For example, a
	 * resource "%1$d items" with argument 3 yields "3 items".
	 */
	public String format(int res_id, Object ... args) {
		String fmt = getString(res_id);
		return String.format(fmt, args);
	}
	
	public int getDimensionPixelSize(int dimen_id) {
		return ctx.getResources().getDimensionPixelSize(dimen_id);
	}
	
	@Override
	public void onSettingsChanged(SettingsService settings, boolean account_related) {
		server_poller.setDeviceID(settings.getDeviceID());
		server_poller.setDemoMode(settings.isDemoMode());
		if(account_related) {
			SettingsService.UserSettings user_settings = settings.userSettings();
			if(user_settings.isRegistered()) {
				server_poller.setNickname(null);
				server_poller.setLogin(user_settings.getLogin());
				server_poller.setPassword(user_settings.getPassword());
			}else {
				server_poller.setNickname(user_settings.getNickname());
				server_poller.setLogin(null);
				server_poller.setPassword(null);
			}
			server_poller.setColor(user_settings.getColor());
		}
	}

	@Override
	public void onServerPollerLoginStatus(String token) {
		server_overlays.setToken(token);
	}

	@Override
	public void onServerPollerResults(ServerPollerService server_poller,
			ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt) {
	}

	@Override
	public void onOrientationChanged(OrientationService orientation, int change) {
		if(change==OnOrientationChangedListener.POSITION_ACQUIRED && server_poller.isStarted() && !server_poller.inInteraction()) {
			server_poller.start();
		}
	}
	
	/**
	 * Checks the map or camera tracking mode for the target screen before the switch; other
	 * targets are not checked. It always returns true, and any Throwable from checkMode propagates
	 * to the caller.
	 */
	public boolean activityChanging(AppActivityTypes from_at, AppActivityTypes to_at) throws Throwable {
		Log.i(TAG, "activityChanging");
		if(to_at==AppActivityTypes.MAP) {
			track_control.checkMode(TrackControlService.MODE_MAP);
		}else if(to_at==AppActivityTypes.CAMERA) {
			track_control.checkMode(TrackControlService.MODE_CAMERA);
		}
		return true;
	}

	/**
	 * Only a real change of screen switches the tracking mode: map, camera, or background for any
	 * other screen. Failures are printed and swallowed so navigation continues.
	 */
	public void activityChanged(AppActivityTypes from_at, AppActivityTypes to_at) {
		if(from_at!=to_at) {
			try {
				if(to_at==AppActivityTypes.MAP) {
					track_control.setMode(TrackControlService.MODE_MAP);
				}else if(to_at==AppActivityTypes.CAMERA) {
					track_control.setMode(TrackControlService.MODE_CAMERA);
				}else {
					track_control.setMode(TrackControlService.MODE_BACKGROUND);
				}
			}catch(Throwable ex) { ex.printStackTrace(); }
		}
	}

	/**
	 * Builds the singleton on first use and calls init() on every call. init() returns at once
	 * when already inited, and after uninit() it re-initialises the same object.
	 */
	public static App instance(Context ctx) {
		if(_instance==null) {
			Log.d(TAG,"Create Instance");
			_instance = new App(ctx);
		}
		_instance.init();
		return _instance;
	}
	
	/**
	 * Neither creates nor initialises the singleton; it returns null if instance(Context) has not
	 * run.
	 */
	public static App instance() {
		return _instance;
	}

	/**
	 * Applies the settings locale to the Context's current configuration.
	 */
	public void setLocale() {
		setLocale(ctx.getResources().getConfiguration());
	}
	
	@SuppressWarnings("deprecation")
	public void setLocale(Configuration config) {
		Locale locale = settings.getLocale();
		AppAssert.notNull(locale);
		if(Locale.getDefault()!=locale) {
			Locale.setDefault(locale);
			config.locale = locale;
			ctx.getResources().updateConfiguration(config,ctx.getResources().getDisplayMetrics());
		}
	}
	
}
