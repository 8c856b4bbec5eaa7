/*
 * Converts and formats speeds stored in meters per second, using miles per hour under imperial
 * settings. It prints one decimal in m/s or mph, unlike Utils.formatSpeed, which prints whole feet
 * per second. The unit is read from settings at each call.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;

public class SpeedConverter implements MeasUnitConverter {

    public static final SpeedConverter instance = new SpeedConverter();

    /**
     * Meters in an international mile; together with 3600 seconds per hour it drives both
     * conversions.
     */
    public static final double METERS_PER_MILE = 1609.344;

    private SpeedConverter()
    {
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return mphToMetersPerSecond(value.doubleValue());
        }

        return value;
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return metersPerSecondToMph(value.doubleValue());
        }

        return value;
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return formatSpeedImperial(value.floatValue());
        }

        return formatSpeedMetric(value.floatValue());
    }

    private String formatSpeedMetric(float meters_per_second)
    {
        // No conversion happens here; the value must already be in m/s, and the default locale
        // sets the decimal mark.
        return String.format("%.1f m/s", meters_per_second);
    }

    private String formatSpeedImperial(float miles_per_hour)
    {
        return String.format("%.1f mph", miles_per_hour);
    }

    /**
     * Converts meters per second to miles per hour.
     */
    public static double metersPerSecondToMph(double meters_per_second)
    {
        // Divides by meters per mile, then multiplies by seconds per hour: 10 m/s becomes about
        // 22.37 mph.
        return meters_per_second / METERS_PER_MILE * 3600.0;
    }

    /**
     * Converts miles per hour to the meters per second.
     */
    public static double mphToMetersPerSecond(double miles_per_hour)
    {
        return miles_per_hour * METERS_PER_MILE / 3600.0;
    }
}
