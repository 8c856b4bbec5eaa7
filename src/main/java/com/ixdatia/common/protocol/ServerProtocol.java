/*
 * Builds requests for a fixed set of server commands, sends them and wraps each raw reply in a
 * typed response object. Each server request method starts from getUrlStringBuilder, which appends
 * the command name to the shared ServerUrl. It then either appends a query string and calls
 * ExecuteGet, or collects NameValuePair form fields and calls ExecutePost on one HttpHelper. Most
 * commands add the platform type read from the injected SettingsService. Static helpers format and
 * parse dates in two fixed patterns and convert Entity objects to and from JSON with Gson. Two
 * per-instance counters tag successive post and overlay requests.
 */
package com.ixdatia.common.protocol;

import android.content.ContentResolver;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.TrackSegment;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.BitmapUtils;
import com.ixdatia.common.utils.BytesArray;
import com.ixdatia.common.utils.HttpHelper;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.common.utils.json.BytesArrayAdapter;
import com.ixdatia.common.utils.json.DateAdapter;
import com.ixdatia.common.utils.json.UUIDAdapter;
import com.ixdatia.common.utils.json.UtcDateAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerProtocol
{
	public final static String TAG = "ServerProtocol";

	/**
	 * Public, static and mutable, so changing it redirects every request built afterwards. Command
	 * names are appended directly with no separator, so the value has to end with a slash, as this
	 * one does.
	 */
	public static String ServerUrl = "http://server.example/s1/";
	/**
	 * Used only by Elevation. That method appends its own query string instead of going through
	 * getUrlStringBuilder, so this address never receives the platform type.
	 */
	public static String ElevationUrl = "http://maps.googleapis.com/maps/api/elevation/json";

	/**
	 * Compact pattern with no separators, year first, giving a 14-digit string. It is used for
	 * query dates and read back by parseDateString and parseUtcDateString.
	 */
	public static final String DATETIME_FMT = "yyyyMMddHHmmss";
	/**
	 * Millisecond pattern used for sync dates such as the asd field. The matching parse methods
	 * also treat the literal text "null" as no date.
	 */
	public static final String DATETIME_LONG_FMT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * Severity codes passed as the level argument of Log, where a lower number means a more severe
	 * message.
	 */
	public static final int LOG_LEVEL_FATAL = 0;
	public static final int LOG_LEVEL_ERROR = 1;
	public static final int LOG_LEVEL_WARNING = 2;
	public static final int LOG_LEVEL_INFO = 3;
	public static final int LOG_LEVEL_DEBUG = 4;

	/**
	 * Locale.ENGLISH forces a dot as the decimal separator whatever the device locale is. "#.#"
	 * keeps at most one fractional digit and drops trailing zeros, so 12.34 becomes "12.3" and
	 * 12.0 becomes "12".
	 */
	public static DecimalFormat dec_fmt_1d = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Six fractional digits for coordinates, so 55.7558261 is sent as "55.755826". One millionth
	 * of a degree of latitude is roughly 0.1 m.
	 */
	public static DecimalFormat dec_fmt_6d = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));

	/**
	 * All requests of this instance go through this single helper.
	 */
	private HttpHelper http_helper = new HttpHelper();

	/**
	 * Seeded with the clock in milliseconds, so the c values of a new instance start at a number
	 * unlikely to repeat those of an earlier one. Post increments it after reading.
	 */
	private long post_request_counter = System.currentTimeMillis();
	/**
	 * Separate sequence for Overlays, so post and overlay numbering advance independently.
	 */
	private long overlays_request_counter = System.currentTimeMillis();

	/**
	 * Read on nearly every call for the platform type, and in Post also for the user status.
	 */
	private SettingsService settings;

	public ServerProtocol(SettingsService settings)
	{
		this.settings = settings;
	}

	/**
	 * Sends the login form. The id, color and the two flags are always added. The others are added
	 * only when non-empty. The reply is parsed by LoginResponse, and any failure from the helper
	 * propagates as Throwable.
	 */
	public LoginResponse Login(
		String id,
		String nickname,
		String login,
		String password,
		String color,
		boolean new_track,
		boolean demo_mode,
		String culture_code,
		String version,
		String os_version) throws Throwable
	{
		Log.i(TAG, "Login()");

		StringBuilder url = getUrlStringBuilder("login");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", id));

		if (StringUtils.isNotEmpty(nickname))
			params.add(new BasicNameValuePair("n", nickname));

		// The password goes only together with a non-empty login, so an anonymous login sends
		// neither field.
		if (StringUtils.isNotEmpty(login))
		{
			params.add(new BasicNameValuePair("l", login));
			params.add(new BasicNameValuePair("p", password));
		}

		params.add(new BasicNameValuePair("c", color));
		// Booleans are encoded as "1" or "0", the same convention as la in HuntTableRecords.
		params.add(new BasicNameValuePair("nt", new_track ? "1" : "0"));
		params.add(new BasicNameValuePair("d", demo_mode ? "1" : "0"));

		if (StringUtils.isNotEmpty(culture_code))
			params.add(new BasicNameValuePair("cc", culture_code));

		if (StringUtils.isNotEmpty(version))
			params.add(new BasicNameValuePair("v", version));

		if (StringUtils.isNotEmpty(os_version))
			params.add(new BasicNameValuePair("ov", os_version));

		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));
		// Fixed value sent on every login regardless of the arguments.
		params.add(new BasicNameValuePair("ets", "1"));

		Log.i(TAG, "culture_code:" + culture_code);

		return new LoginResponse(http_helper.ExecutePost(url.toString(), params, 1));
	}

	/**
	 * The token identifies the session. The position is sent as six-decimal strings in form
	 * fields, not in the URL.
	 */
	public GroupsResponse Groups(String token, double latitude, double longitude) throws Throwable
	{
		Log.i(TAG, "Groups()");

		StringBuilder url = getUrlStringBuilder("groups");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("t", token));
		params.add(new BasicNameValuePair("lat", dec_fmt_6d.format(latitude)));
		params.add(new BasicNameValuePair("lng", dec_fmt_6d.format(longitude)));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new GroupsResponse(http_helper.ExecutePost(url.toString(), params, 1));
	}

	/**
	 * The group name and password are added even when null or empty. Unlike Groups, no extra
	 * argument is passed to ExecutePost.
	 */
	public CreateGroupResponse CreateGroup(String token, String group_name, String password, double latitude, double longitude) throws Throwable
	{
		Log.i(TAG, "CreateGroup()");

		StringBuilder url = getUrlStringBuilder("creategroup");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("t", token));
		params.add(new BasicNameValuePair("g", group_name));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("lat", dec_fmt_6d.format(latitude)));
		params.add(new BasicNameValuePair("lng", dec_fmt_6d.format(longitude)));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new CreateGroupResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Takes no token, so it can be called before a session exists. It checks a group name and
	 * password with the server.
	 */
	public ServerResponse CheckGroup(String group_name, String password) throws Throwable
	{
		Log.i(TAG, "CheckGroup()");

		StringBuilder url = getUrlStringBuilder("checkgroup");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("g", group_name));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new ServerResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Same fields as CreateGroup minus the position. The plain ServerResponse carries only the
	 * generic result.
	 */
	public ServerResponse Join(String token, String group_name, String password) throws Throwable
	{
		Log.i(TAG, "Join()");

		StringBuilder url = getUrlStringBuilder("join");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("t", token));
		params.add(new BasicNameValuePair("g", group_name));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new ServerResponse(http_helper.ExecutePost(url.toString(), params, 1));
	}

	/**
	 * Returns null without any network call when the segment is empty. The current position always
	 * travels in the query string. A single-point segment is sent by GET. Larger segments also
	 * post the remaining points as JSON. For a segment of size 3, the points at indexes 1 and 2 go
	 * into the array.
	 */
	public PostResponse Post(String token, TrackSegment track_segment) throws Throwable
	{
		Log.i(TAG, "Post()");

		PostResponse ret = null;

		int count = track_segment.size();

		if (count != 0)
		{
			GeoPoint cur_position = track_segment.getCurPosition();

			StringBuilder url = getUrlStringBuilder("post");

			url.append("?t=");
			url.append(token);
			url.append("&c=");
			// Post-increment sends the current value and then advances it. The number is used up
			// while building the URL, so a request that later fails still consumes it.
			url.append(post_request_counter++);
			url.append("&acc=");
			url.append(dec_fmt_1d.format(cur_position.getAccuracy()));
			url.append("&lat=");
			url.append(dec_fmt_6d.format(cur_position.getLatitude()));
			url.append("&lng=");
			url.append(dec_fmt_6d.format(cur_position.getLongitude()));
			url.append("&alt=");
			url.append(dec_fmt_1d.format(cur_position.getAltitude()));
			url.append("&us=");
			// User status comes from settings at call time, not from the segment.
			url.append(Integer.toString(settings.userSettings().getStatus()));

			if (count == 1)
			{
				ret = new PostResponse(http_helper.ExecuteGet(url.toString()));
			}
			else
			{
				Log.i(TAG, "Post() - adding aged points...");

				// One timestamp is taken before the loop, so every age is measured against the
				// same instant.
				long cur_time = System.currentTimeMillis();

				JSONArray ja = new JSONArray();

				// Starts at index 1, so the element at index 0 never enters the aged array. Its
				// place is taken by the current position in the query string.
				for (int i = 1; i < count; i++)
				{
					GeoPoint point = track_segment.get(i);

					JSONObject jo = new JSONObject();

					jo.put("lat", dec_fmt_6d.format(point.getLatitude()));
					jo.put("lng", dec_fmt_6d.format(point.getLongitude()));
					jo.put("alt", dec_fmt_1d.format(point.getAltitude()));
					jo.put("acc", dec_fmt_1d.format(point.getAccuracy()));
					// Age in seconds with one decimal, for example 12.34 s becomes "12.3".
					jo.put("age", dec_fmt_1d.format(point.getAgeInSeconds(cur_time)));

					ja.put(jo);
				}

				JSONObject req_jo = new JSONObject();
				// The array is wrapped under key "ap", and the whole object is sent as the form
				// field also named "ap". The server therefore receives a value of the form
				// {"ap":[...]}.
				req_jo.put("ap", ja);

				List<NameValuePair> params = new ArrayList<NameValuePair>(1);
				params.add(new BasicNameValuePair("ap", req_jo.toString()));

				Log.d(TAG, "params:" + params);

				ret = new PostResponse(http_helper.ExecutePost(url.toString(), params));
			}
		}

		// Null only when the segment had no points. Otherwise it holds the parsed reply of
		// whichever request was made.
		return ret;
	}

	/**
	 * Requests map overlays inside a bounding box by GET. The box is sent as
	 * min_lat,min_lng,max_lat,max_lng in one comma-separated bb value, for example
	 * 55.1,37.2,55.9,37.9. Each date is sent only when non-null, in the 14-digit compact format.
	 */
	public OverlaysResponse Overlays(String token, int load_flags, double min_lat, double min_lng, double max_lat, double max_lng,
		Date from_date, Date till_date) throws Throwable
	{
		Log.i(TAG, "Overlays()");

		StringBuilder url = getUrlStringBuilder("overlays");

		url.append("?t=");
		url.append(token);
		url.append("&c=");
		// Uses the overlay counter, which advances on every call whether or not the request
		// succeeds.
		url.append(overlays_request_counter++);
		url.append("&lf=");
		url.append(Integer.toString(load_flags));
		url.append("&bb=");
		url.append(dec_fmt_6d.format(min_lat));
		url.append(",");
		url.append(dec_fmt_6d.format(min_lng));
		url.append(",");
		url.append(dec_fmt_6d.format(max_lat));
		url.append(",");
		url.append(dec_fmt_6d.format(max_lng));

		if (from_date != null)
		{
			url.append("&fd=");
			url.append(getDateString(from_date));
		}

		if (till_date != null)
		{
			url.append("&td=");
			url.append(getDateString(till_date));
		}

		url.append("&pt=");
		url.append(settings.getPlatformType());

		return new OverlaysResponse(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * Only the position and platform type are sent, with no token, so it does not depend on a
	 * session.
	 */
	public OverlayNamesResponse OverlayNames(double lat, double lng) throws Throwable
	{
		Log.i(TAG, "OverlayNames()");

		StringBuilder url = getUrlStringBuilder("overlaynames");

		url.append("?lat=");
		url.append(dec_fmt_6d.format(lat));
		url.append("&lng=");
		url.append(dec_fmt_6d.format(lng));
		url.append("&pt=");
		url.append(settings.getPlatformType());

		return new OverlayNamesResponse(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * Every value is added unconditionally, so null arguments still produce their field names in
	 * the form.
	 */
	public TooltipsResponse Tooltips(String culture_code, double latitude, double longitude, String account_type, String version, String os_version) throws Throwable
	{
		Log.i(TAG, "Tooltips()");

		StringBuilder url = getUrlStringBuilder("tooltips");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("cc", culture_code));
		params.add(new BasicNameValuePair("lat", dec_fmt_6d.format(latitude)));
		params.add(new BasicNameValuePair("lng", dec_fmt_6d.format(longitude)));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));
		params.add(new BasicNameValuePair("at", account_type));
		params.add(new BasicNameValuePair("v", version));
		params.add(new BasicNameValuePair("ov", os_version));

		return new TooltipsResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Every failure is caught and printed, so logout never throws and the caller gets no signal
	 * that it failed.
	 */
	public void Logout(String token)
	{
		Log.i(TAG, "Logout()");

		StringBuilder url = getUrlStringBuilder("logout");

		url.append("?t=" + token);

		try
		{
			http_helper.ExecuteGet(url.toString(), 1);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike Weather, c is always appended, even when culture is empty or null. The value goes
	 * into the URL as given.
	 */
	public GeocodeResponse Geocode(double latitude, double longitude, String culture) throws Throwable
	{
		Log.i(TAG, "Geocode()");

		StringBuilder url = getUrlStringBuilder("geocode");

		url.append("?lat=");
		url.append(ServerProtocol.dec_fmt_6d.format(latitude));
		url.append("&lng=");
		url.append(ServerProtocol.dec_fmt_6d.format(longitude));
		url.append("&c=");
		url.append(culture);
		url.append("&pt=");
		url.append(settings.getPlatformType());

		return new GeocodeResponse(http_helper.ExecuteGet(url.toString(), 1));
	}

	/**
	 * The culture parameter is optional here and is omitted when null or empty.
	 */
	public WeatherResponse Weather(double latitude, double longitude, String culture) throws Throwable
	{
		Log.i(TAG, "Weather()");

		StringBuilder url = getUrlStringBuilder("weather");

		url.append("?lat=");
		url.append(ServerProtocol.dec_fmt_6d.format(latitude));
		url.append("&lng=");
		url.append(ServerProtocol.dec_fmt_6d.format(longitude));

		if (StringUtils.isNotEmpty(culture))
		{
			url.append("&c=");
			url.append(culture);
		}

		url.append("&pt=");
		url.append(settings.getPlatformType());

		return new WeatherResponse(http_helper.ExecuteGet(url.toString(), 1));
	}

	/**
	 * Zero in any of the three tuning arguments means the parameter is left out, so an explicit
	 * zero can never be sent. Hours use one decimal, so 3.0 becomes "3" and 1.5 stays "1.5".
	 */
	public WeatherV3Response WeatherV3(double latitude, double longitude, double hours_shift, double hours_interval, int forecast_items) throws Throwable
	{
		Log.i(TAG, "WeatherV3()");

		StringBuilder url = getUrlStringBuilder("weatherv3");

		url.append("?lat=");
		url.append(ServerProtocol.dec_fmt_6d.format(latitude));
		url.append("&lng=");
		url.append(ServerProtocol.dec_fmt_6d.format(longitude));

		if (hours_shift != 0)
		{
			url.append("&hs=");
			url.append(ServerProtocol.dec_fmt_1d.format(hours_shift));
		}

		if (hours_interval != 0)
		{
			url.append("&hi=");
			url.append(ServerProtocol.dec_fmt_1d.format(hours_interval));
		}

		if (forecast_items != 0)
		{
			url.append("&fi=");
			url.append(Integer.toString(forecast_items));
		}

		url.append("&pt=");
		url.append(settings.getPlatformType());

		return new WeatherV3Response(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * The login, password, email and nickname are always sent. The first and last names are added
	 * only when non-empty.
	 */
	public RegisterResponse Register(String login, String password, String email,
									   String first_name, String last_name, String nickname) throws Throwable
	{
		Log.i(TAG, "Register()");

		StringBuilder url = getUrlStringBuilder("register");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("e", email));

		if (StringUtils.isNotEmpty(first_name))
			params.add(new BasicNameValuePair("fn", first_name));
		if (StringUtils.isNotEmpty(last_name))
			params.add(new BasicNameValuePair("ln", last_name));

		params.add(new BasicNameValuePair("n", nickname));

		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new RegisterResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Plain GET carrying only the account token, with no platform type.
	 */
	public ServerResponse Approve(String account_token) throws Throwable
	{
		Log.i(TAG, "Approve()");

		StringBuilder url = getUrlStringBuilder("approve");

		url.append("?t=");
		url.append(account_token);

		return new ServerResponse(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * The login and password identify the account. Each new value is sent only when non-empty, so
	 * an empty argument leaves that field unchanged rather than clearing it.
	 */
	public ServerResponse Update(String login, String password, String new_password, String new_email,
									   String new_first_name, String new_last_name, String new_nickname) throws Throwable
	{
		Log.i(TAG, "Update()");

		StringBuilder url = getUrlStringBuilder("update");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));

		if (StringUtils.isNotEmpty(new_password))
			params.add(new BasicNameValuePair("np", new_password));
		if (StringUtils.isNotEmpty(new_email))
			params.add(new BasicNameValuePair("e", new_email));
		if (StringUtils.isNotEmpty(new_first_name))
			params.add(new BasicNameValuePair("fn", new_first_name));
		if (StringUtils.isNotEmpty(new_last_name))
			params.add(new BasicNameValuePair("ln", new_last_name));
		if (StringUtils.isNotEmpty(new_nickname))
			params.add(new BasicNameValuePair("n", new_nickname));

		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new ServerResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Loads account data for a login and password, with culture and platform added
	 * unconditionally.
	 */
	public LoadResponse Load(String login, String password, String culture_code) throws Throwable
	{
		Log.i(TAG, "Load()");

		StringBuilder url = getUrlStringBuilder("load");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("cc", culture_code));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new LoadResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Both fields are optional, so the form may be posted empty. No platform type is added.
	 */
	public ProductsResponse Products(String account_token, String culture_code) throws Throwable
	{
		Log.i(TAG, "Products()");

		StringBuilder url = getUrlStringBuilder("androidproducts");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (StringUtils.isNotEmpty(account_token))
			params.add(new BasicNameValuePair("t", account_token));
		if (StringUtils.isNotEmpty(culture_code))
			params.add(new BasicNameValuePair("cc", culture_code));

		return new ProductsResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Forwards the product id, signed data, signature and order id from a purchase together with
	 * the account token. All are sent unconditionally.
	 */
	public PurchaseResponse Purchase(String account_token, String product_id, String signed_data, String signature,
		String order_id, String culture_code) throws Throwable
	{
		Log.i(TAG, "Purchase()");

		StringBuilder url = getUrlStringBuilder("androidpurchase");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("t", account_token));
		params.add(new BasicNameValuePair("pid", product_id));
		params.add(new BasicNameValuePair("sd", signed_data));
		params.add(new BasicNameValuePair("sig", signature));
		params.add(new BasicNameValuePair("oid", order_id));
		params.add(new BasicNameValuePair("cc", culture_code));

		return new PurchaseResponse(http_helper.ExecutePost(url.toString(), params));
	}

	public LinksResponse Links(double latitude, double longitude) throws Throwable
	{
		Log.i(TAG, "Links()");

		StringBuilder url = getUrlStringBuilder("links");

		url.append("?lat=");
		url.append(ServerProtocol.dec_fmt_6d.format(latitude));
		url.append("&lng=");
		url.append(ServerProtocol.dec_fmt_6d.format(longitude));
		url.append("&pt=");
		url.append(settings.getPlatformType());

		return new LinksResponse(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * Optional values are appended only when present. ws appears only when true, while la is
	 * always sent as 1 or 0. Only the log name is URL-encoded. The other values, including
	 * country_code, are appended as given.
	 */
	public HuntTableRecordsResponse HuntTableRecords(double latitude, double longitude, String country_code, String culture_code, Date date, boolean whole_season, boolean load_address, String log_name) throws Throwable
	{
		Log.i(TAG, "HuntTableRecords()");

		if (date != null)
			date = DateUtils.truncate(date, Calendar.DAY_OF_MONTH);

		StringBuilder url = getUrlStringBuilder("htrecords");

		url.append("?lat=");
		url.append(ServerProtocol.dec_fmt_6d.format(latitude));
		url.append("&lng=");
		url.append(ServerProtocol.dec_fmt_6d.format(longitude));
		url.append("&c=");
		url.append(country_code);

		if (StringUtils.isNotBlank(culture_code))
		{
			url.append("&cc=");
			url.append(culture_code);
		}

		if (date != null)
		{
			url.append("&d=");
			url.append(getDateString(date));
		}

		if (whole_season)
			url.append("&ws=1");

		url.append("&la=");
		url.append(load_address ? "1" : "0");

		if (StringUtils.isNotBlank(log_name))
		{
			url.append("&l=");
			url.append(Utils.urlEncode(log_name));
		}

		url.append("&pt=");
		url.append(settings.getPlatformType());

		Log.i(TAG, url.toString());

		return new HuntTableRecordsResponse(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * Country code and platform type only, sent by GET and logged in full before sending.
	 */
	public HuntTableSeasonsResponse HuntTableSeasons(String country_code) throws Throwable
	{
		Log.i(TAG, "HuntTableSeasons()");

		StringBuilder url = getUrlStringBuilder("htseasons");

		url.append("?c=");
		url.append(country_code);
		url.append("&pt=");
		url.append(settings.getPlatformType());

		Log.i(TAG, url.toString());

		return new HuntTableSeasonsResponse(http_helper.ExecuteGet(url.toString()));
	}

	/**
	 * track_id must not be null, since toString is called on it directly.
	 */
	public TracksResponse Tracks(String login, String password, UUID track_id) throws Throwable
	{
		Log.i(TAG, "Tracks()");

		StringBuilder url = getUrlStringBuilder("tracks");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("id", track_id.toString()));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new TracksResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * record_id has the same non-null requirement as track_id in Tracks. The server's share reply
	 * is wrapped in ShareResponse.
	 */
	public ShareResponse Share(String login, String password, UUID record_id) throws Throwable
	{
		Log.i(TAG, "Share()");

		StringBuilder url = getUrlStringBuilder("share");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("id", record_id.toString()));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new ShareResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Sends the login, password and custom id, without a platform type.
	 */
	public CustomizeResponse Customize(String login, String password, String custom_id) throws Throwable
	{
		Log.i(TAG, "Customize()");

		StringBuilder url = getUrlStringBuilder("customize");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("cid", custom_id));

		return new CustomizeResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * A null after_sync_date is sent as an empty string through getLongDateString. A non-null one
	 * is sent with millisecond precision.
	 */
	public GetEntityInfoResponse GetEntityInfo(String login, String password, String type_name, UtcDate after_sync_date) throws Throwable
	{
		Log.i(TAG, "GetEntityInfo()");

		StringBuilder url = getUrlStringBuilder("getentityinfo");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("type", type_name));
		params.add(new BasicNameValuePair("asd", getLongDateString(after_sync_date)));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new GetEntityInfoResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Same fields as GetEntityInfo. cls is handed to GetEntityResponse with the raw reply so the
	 * response can be typed as T.
	 */
	public <T extends Entity> GetEntityResponse<T> GetEntity(String login, String password, Class<T> cls, String type_name, UtcDate after_sync_date) throws Throwable
	{
		Log.i(TAG, "GetEntity()");

		StringBuilder url = getUrlStringBuilder("getentity");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("type", type_name));
		params.add(new BasicNameValuePair("asd", getLongDateString(after_sync_date)));
		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		return new GetEntityResponse<T>(cls, http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * The entity travels as JSON in the entity field. A MediaItemInfo that is not marked deleted
	 * also has its media read through the content resolver and attached as a part named
	 * media_item. Deleted media items and all other entities send only the form fields.
	 */
	public SaveEntityResponse SaveEntity(String login, String password, String type_name, Entity entity) throws Throwable
	{
		Log.i(TAG, "SaveEntity()");

		StringBuilder url = getUrlStringBuilder("saveentity");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", login));
		params.add(new BasicNameValuePair("p", password));
		params.add(new BasicNameValuePair("type", type_name));

		String entity_json = ServerProtocol.entityToJson(entity);
		Log.d(TAG, "Entity JSON (out): " + entity_json);
		params.add(new BasicNameValuePair("entity", entity_json));

		params.add(new BasicNameValuePair("pt", Integer.toString(settings.getPlatformType())));

		if (entity instanceof MediaItemInfo)
		{
			MediaItemInfo media_item = (MediaItemInfo)entity;

			if (!media_item.isDeleted())
			{
				ContentResolver resolver = App.instance().getContext().getContentResolver();
				// Reads the whole media content into memory before the upload starts.
				byte[] file_data = BitmapUtils.bitmapToByteArray(resolver, media_item.getMediaUri());

				return new SaveEntityResponse(http_helper.ExecutePost(url.toString(), params, "media_item", file_data));
			}
		}

		return new SaveEntityResponse(http_helper.ExecutePost(url.toString(), params));
	}

	/**
	 * Sends a remote log record. Failures are caught and printed, so logging never throws back
	 * into the caller.
	 */
	public void Log(String log_name, String version, String os_version, int level, String message)
	{
		Log.i(TAG, "Log()");

		StringBuilder url = getUrlStringBuilder("androidlog");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("l", log_name));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("osversion", os_version));
		params.add(new BasicNameValuePair("level", Integer.toString(level)));
		params.add(new BasicNameValuePair("message", message));

		try
		{
			http_helper.ExecutePost(url.toString(), params);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the query with String.format against ElevationUrl. Latitude 48.8584 and longitude
	 * 2.2945 give locations=48.8584,2.2945.
	 */
	public ElevationResponse Elevation(double latitude, double longitude) throws Throwable
	{
		Log.i(TAG, "Elevation()");

		String url = String.format(ElevationUrl + "?locations=%s,%s&sensor=true",
			dec_fmt_6d.format(latitude),
			dec_fmt_6d.format(longitude));

		return new ElevationResponse(http_helper.ExecuteGet(url));
	}

	/**
	 * The builder is preallocated for 260 characters so most URLs need no regrowth. A null or
	 * empty cmd yields just the base URL.
	 */
	private StringBuilder getUrlStringBuilder(String cmd)
	{
		StringBuilder ret = new StringBuilder(260);

		ret.append(ServerUrl);

		if (StringUtils.isNotEmpty(cmd))
			ret.append(cmd);

		return ret;
	}

	/**
	 * Null maps to an empty string, so callers can pass an optional date without checking it
	 * first. The three overloads below follow the same rule.
	 */
	public static String getDateString(Date date)
	{
		return (date != null ? TimeHelper.formatDate(date, DATETIME_FMT) : "");
	}

	public static String getDateString(UtcDate date)
	{
		return (date != null ? TimeHelper.formatDate(date, DATETIME_FMT) : "");
	}

	public static String getLongDateString(Date date)
	{
		return (date != null ? TimeHelper.formatDate(date, DATETIME_LONG_FMT) : "");
	}

	public static String getLongDateString(UtcDate date)
	{
		return (date != null ? TimeHelper.formatDate(date, DATETIME_LONG_FMT) : "");
	}

	/**
	 * A null UUID becomes an empty string instead of throwing.
	 */
	public static String getUUIDString(UUID guid)
	{
		return (guid == null ? "" : guid.toString());
	}

	/**
	 * A blank string yields null. A non-blank string that does not match the 14-digit pattern
	 * raises ParseException to the caller.
	 */
	public static Date parseDateString(String s) throws ParseException
	{
		return (StringUtils.isBlank(s) ? null : TimeHelper.stringToDate(s, DATETIME_FMT));
	}

	public static UtcDate parseUtcDateString(String s) throws ParseException
	{
		return (StringUtils.isBlank(s) ? null : TimeHelper.stringToUtcDate(s, DATETIME_FMT));
	}

	/**
	 * Besides blank text, the literal "null" also yields null, since the server may send that word
	 * for a missing date.
	 */
	public static Date parseLongDateString(String s) throws ParseException
	{
		return (StringUtils.isBlank(s) || "null".equals(s) ? null : TimeHelper.stringToDate(s, DATETIME_LONG_FMT));
	}

	public static UtcDate parseLongUtcDateString(String s) throws ParseException
	{
		return (StringUtils.isBlank(s) || "null".equals(s) ? null : TimeHelper.stringToUtcDate(s, DATETIME_LONG_FMT));
	}

	/**
	 * Only fields marked with the Expose annotation are written. serializeNulls writes exposed
	 * null fields as JSON null instead of omitting them. A null entity yields an empty string. A
	 * new Gson is built on each call.
	 */
	public static String entityToJson(Entity entity)
	{
		String ret;

		if (entity == null)
			ret = "";
		else
		{
			GsonBuilder gb = new GsonBuilder();
			gb.registerTypeAdapter(UtcDate.class, UtcDateAdapter.Instance);
			gb.registerTypeAdapter(Date.class, DateAdapter.Instance);
			gb.registerTypeAdapter(BytesArray.class, BytesArrayAdapter.Instance);

			gb.excludeFieldsWithoutExposeAnnotation();
			gb.serializeNulls();

			Gson gson = gb.create();
			ret = gson.toJson(entity);
		}

		return ret;
	}

	/**
	 * Blank input yields null. Unlike entityToJson, this does not restrict fields to Expose, so
	 * any field present in the JSON can be filled. It also registers a UUID adapter that the
	 * serializer lacks.
	 */
	public static <T extends Entity> T jsonToEntity(Class<T> cls, String json)
	{
		T ret;

		if (StringUtils.isBlank(json))
			ret = null;
		else
		{
			GsonBuilder gb = new GsonBuilder();
			gb.registerTypeAdapter(UtcDate.class, UtcDateAdapter.Instance);
			gb.registerTypeAdapter(Date.class, DateAdapter.Instance);
			gb.registerTypeAdapter(UUID.class, UUIDAdapter.Instance);
			gb.registerTypeAdapter(BytesArray.class, BytesArrayAdapter.Instance);

			Gson gson = gb.create();
			ret = gson.fromJson(json, cls);
		}

		return ret;
	}

	public static void TestProtocol()
	{
		App.instance().getProtocol();
	}

	/**
	 * Writes the command and then each pair as name=value on its own debug line, in list order.
	 */
	private void dumpParams(String cmd, List<NameValuePair> params)
	{
		Log.d(TAG, cmd);

		for (NameValuePair p : params)
		{
			Log.d(TAG, p.getName() + "=" + p.getValue());
		}
	}
}
