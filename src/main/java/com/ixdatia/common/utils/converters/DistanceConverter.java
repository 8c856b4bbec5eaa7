/*
 * Converts and formats distances stored in meters, using feet when the settings choose imperial
 * units. The interface methods convert between the two and label a value already in the user's
 * unit. formatDist converts and labels in one step. The labels switch to miles or kilometers for
 * large values. Utils.formatSpeed also uses metersToFeet.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.Utils;

public class DistanceConverter implements MeasUnitConverter {

    /**
     * The single shared instance; the constructor is private.
     */
    public static final DistanceConverter instance = new DistanceConverter();

    public static final float METERS_IN_FOOT = 0.3048f;
    public static final float FEET_IN_METER = 3.28084f;
    /**
     * Ten miles in feet, 52800, the point where miles stop showing a decimal.
     */
    public static final float FEET_IN_TEN_MILES = 10 * 5280;
    public static final float FEET_IN_MILE = 5280;
    public static final float MILES_IN_FOOT = 1.0f / FEET_IN_MILE;

    private DistanceConverter()
    {
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return feetToMeters(value.doubleValue());
        }

        return value;
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return metersToFeet(value.doubleValue());
        }

        return value;
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return formatDistImperial(value.floatValue());
        }
        else
        {
            return formatDistMetric(value.floatValue());
        }
    }

    public static String formatDist(float meters)
    {
        if (App.instance().getSettings().isImperial())
        {
            return formatDistImperial((float) metersToFeet(meters));
        }
        else
        {
            return formatDistMetric(meters);
        }
    }

    public static String formatDistImperial(float feet)
    {
        // Three bands: under a mile shows feet, under ten miles shows miles to one decimal, beyond
        // that whole miles; 7920 ft gives "1.5 mi".
        if (feet < FEET_IN_MILE)
        {
            return Math.round(feet) + " ft";
        }
        else if (feet < FEET_IN_TEN_MILES)
        {
            return Utils.formatDec(feet * MILES_IN_FOOT, 1) + " mi";
        }
        else
        {
            return Math.round(feet * MILES_IN_FOOT) + " mi";
        }
    }

    public static String formatDistMetric(float meters)
    {
        // Same bands in metric: 850 prints "850 m", 2360 gives "2.4 km", and 12600 gives "13 km".
        if (meters < 1000.0f)
        {
            return Math.round(meters) + " m";
        }
        else if (meters < 10000.0f)
        {
            return Utils.formatDec(0.001f * meters, 1) + " km";
        }
        else
        {
            return Math.round(0.001f * meters) + " km";
        }
    }

    /**
     * Converts meters to feet.
     */
    public static double metersToFeet(double meters)
    {
        return meters * FEET_IN_METER;
    }

    /**
     * Converts feet to meters.
     */
    public static double feetToMeters(double feet)
    {
        return feet * METERS_IN_FOOT;
    }


}
