package com.ixdatia.common.utils;

import android.content.Context;

import com.ixdatia.common.App;

import org.apache.commons.lang.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text for the database, the server and the screen. The database forms are
 * "yyyy-MM-dd HH:mm:ss.SSS" (local time for Date, UTC for UtcDate), so they sort as text in the
 * same order as the instants.
 */
public class TimeHelper {

	/**
	 * Fixed-width, zero-padded fields written with Locale.US digits; this is what makes the text
	 * sort by time.
	 */
	private static final String DB_FMT = "yyyy-MM-dd HH:mm:ss.SSS";

	/** .NET ticks (100 ns since 0001-01-01) at the Java epoch. */
	private static final long NET_TICKS_AT_EPOCH = 621355968000000000L;
	/**
	 * One millisecond is 10000 ticks of 100 ns.
	 */
	private static final long NET_TICKS_PER_MS = 10000L;

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Locale dependent display formatters, built on first use and dropped by reset(); they show
	 * times in the current default zone.
	 */
	private static DateFormat date_format;
	/**
	 * These fields are read and written only in synchronized methods, under the class lock.
	 */
	private static DateFormat long_date_format;
	private static DateFormat time_format;
	private static DateFormat week_day_format;

	// database / storage

	public static String dbDateToString(Date date) {
		return formatDate(date, DB_FMT);
	}

	public static Date dbStringToDate(String str) throws ParseException {
		return stringToDate(str, DB_FMT);
	}

	/** UTC text of the date, null for null. */
	public static String formatDate(UtcDate date) {
		return date == null ? null : formatDate(date, DB_FMT);
	}

	public static UtcDate dbStringToUtcDate(String str) throws ParseException {
		return stringToUtcDate(str, DB_FMT);
	}

	/** Parses what formatDate(UtcDate) wrote; null or blank text gives null. */
	public static UtcDate stringToUtcDate(String str) throws ParseException {
		// Blank text yields null here, while the two-argument form throws ParseException on it.
		return StringUtils.isBlank(str) ? null : stringToUtcDate(str, DB_FMT);
	}

	// patterns

	/** Local time. */
	public static String formatDate(Date date, String fmt) {
		// A new formatter per call, as SimpleDateFormat is not thread-safe. Locale.US keeps the
		// digits and field names independent of the device locale.
		return new SimpleDateFormat(fmt, Locale.US).format(date);
	}

	/** UTC. */
	public static String formatDate(UtcDate date, String fmt) {
		return getUtcFormat(fmt).format(date.getInner());
	}

	/** Local time. */
	public static Date stringToDate(String str, String fmt) throws ParseException {
		return new SimpleDateFormat(fmt, Locale.US).parse(str);
	}

	/** UTC. */
	public static UtcDate stringToUtcDate(String str, String fmt) throws ParseException {
		return new UtcDate(getUtcFormat(fmt).parse(str));
	}

	private static SimpleDateFormat getUtcFormat(String fmt) {
		SimpleDateFormat res = new SimpleDateFormat(fmt, Locale.US);
		// Without this the formatter would use the default zone.
		res.setTimeZone(UTC);
		return res;
	}

	// display; null gives ""

	public static String dateToDateString(Date date) {
		return date == null ? "" : format(getDateFormat(), date);
	}

	public static String dateToDateTimeString(Date date) {
		return date == null ? "" : dateToDateString(date) + " " + dateToTimeString(date);
	}

	public static String dateToLongDateString(Date date) {
		return date == null ? "" : format(getLongDateFormat(), date);
	}

	public static String dateToLongDateTimeString(Date date) {
		return date == null ? "" : dateToLongDateString(date) + " " + dateToTimeString(date);
	}

	public static String dateToTimeString(Date date) {
		return date == null ? "" : format(getTimeFormat(), date);
	}

	/** Time of a forecast, for example "14:00". */
	public static String dateToWeatherTimeString(Date date) {
		return dateToTimeString(date);
	}

	/** Name of the week day, for example "Monday". */
	public static String dateToWeekDay(Date date) {
		return date == null ? "" : format(getWeekDayFormat(), date);
	}

	/** Hours and minutes, for example 8 h 5 min gives "8:05". */
	public static String durationToShortString(long ms) {
		long minutes = ms / 60000;
		// Partial minutes are dropped: 29100000 ms is 485 min, giving "8:05", and 59999 ms gives
		// "0:00".
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	public static boolean is24HourFormat() {
		// Follows the device's 12/24-hour setting.
		return android.text.format.DateFormat.is24HourFormat(getContext());
	}

	/** Drops the display formatters so the next use takes the current locale. */
	public static synchronized void reset() {
		date_format = null;
		long_date_format = null;
		time_format = null;
		week_day_format = null;
	}

	private static synchronized String format(DateFormat fmt, Date date) {
		// Cached formatters keep the zone they were built with, so setting it on each call follows
		// changes of the default zone. The method is synchronized because the shared formatters
		// are not thread-safe and this call changes them.
		fmt.setTimeZone(TimeZone.getDefault());
		return fmt.format(date);
	}

	private static synchronized DateFormat getDateFormat() {
		if (date_format == null)
			date_format = android.text.format.DateFormat.getDateFormat(getContext());
		return date_format;
	}

	private static synchronized DateFormat getLongDateFormat() {
		if (long_date_format == null)
			long_date_format = android.text.format.DateFormat.getLongDateFormat(getContext());
		return long_date_format;
	}

	private static synchronized DateFormat getTimeFormat() {
		if (time_format == null)
			time_format = android.text.format.DateFormat.getTimeFormat(getContext());
		return time_format;
	}

	private static synchronized DateFormat getWeekDayFormat() {
		if (week_day_format == null)
			week_day_format = new SimpleDateFormat("EEEE", Locale.getDefault());
		return week_day_format;
	}

	private static Context getContext() {
		return App.instance().getContext();
	}

	// days (local time)

	public static Date getBeginOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Midnight in the default zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date getEndOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Last millisecond of the day, for use as an inclusive upper bound.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}

	public static Date getMidday(Date date) {
		Calendar cal = Calendar.getInstance();
		// Starts from midnight, so minutes, seconds and milliseconds are zero.
		cal.setTime(getBeginOfDay(date));
		cal.set(Calendar.HOUR_OF_DAY, 12);
		return cal.getTime();
	}

	public static boolean isSameDay(Date date1, Date date2) {
		// Compares calendar days in the default zone and ignores the time.
		return dateToIntegerYYYYMMDD(date1) == dateToIntegerYYYYMMDD(date2);
	}

	/** For example 2024-03-05 gives 20240305. */
	public static int dateToIntegerYYYYMMDD(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// MONTH counts from 0, hence + 1.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	/** Start of the day given as yyyymmdd. */
	public static Date integerYYYYMMDDToDate(int value) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is local midnight. value / 10000 is the
		// year, (value / 100) % 100 the month (minus 1 for Calendar) and value % 100 the day.
		cal.clear();
		cal.set(value / 10000, (value / 100) % 100 - 1, value % 100);
		return cal.getTime();
	}

	// .NET ticks

	public static long javaMillisToNetTicks(long ms) {
		// ms 0 gives NET_TICKS_AT_EPOCH, and each ms adds 10000. The long holds ms up to about
		// 8.6e14, some 27000 years past the epoch.
		return ms * NET_TICKS_PER_MS + NET_TICKS_AT_EPOCH;
	}

	public static long netTicksToJavaMillis(long ticks) {
		// Integer division drops sub-millisecond ticks, rounding toward the epoch:
		// NET_TICKS_AT_EPOCH + 19999 gives 1.
		return (ticks - NET_TICKS_AT_EPOCH) / NET_TICKS_PER_MS;
	}
}
