/*
 * Converts and formats areas stored in square meters, using square yards when the settings choose
 * imperial units. convertFromStdValue turns a stored value into the user's unit,
 * formatConvertedValue labels a value already in that unit, and convertToStdValue turns user input
 * back to square meters. formatArea converts and labels in one step. Settings are read at each
 * call, so a value and its converted form must come from the same setting.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.Utils;

public class AreaConverter implements MeasUnitConverter {

    /**
     * The single shared instance; the constructor is private.
     */
    public static final AreaConverter instance = new AreaConverter();

    public static final float SQ_YARD_IN_SQ_METER = 1.1959906f;
    public static final float SQ_METER_IN_SQ_YARD = 0.836127f;
    public static final float SQ_YARD_IN_ACRE = 4840f;
    public static final float SQ_METER_IN_HECTARE = 10000f;

    private AreaConverter()
    {
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // Imperial input in square yards comes back as a Double in square meters; in metric
            // the argument object is returned unchanged.
            return sqYardsToSqMeters(value.doubleValue());
        }

        return value;
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return sqMetersToSqYards(value.doubleValue());
        }

        return value;
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return formatAreaImperial(value.floatValue());
        }

        return formatAreaMetric(value.floatValue());
    }

    public static String formatArea(float sq_meters)
    {
        if (App.instance().getSettings().isImperial())
        {
            return formatAreaImperial((float) sqMetersToSqYards(sq_meters));
        }
        else
        {
            return formatAreaMetric(sq_meters);
        }
    }

    public static String formatAreaImperial(float sq_yards)
    {
        // Below one acre shows whole square yards; from 4840 up it shows acres to one decimal, so
        // 9680 gives "2.0 ac".
        if (sq_yards < SQ_YARD_IN_ACRE) {
            return Math.round(sq_yards) + " yd2";
        }
        else
        {
            return Utils.formatDec(sq_yards / SQ_YARD_IN_ACRE, 1) + " ac";
        }
    }

    public static String formatAreaMetric(float sq_meters)
    {
        // Same switch at one hectare: 999.6 prints "1000 m2", while 25000 prints "2.5 ha".
        if (sq_meters < SQ_METER_IN_HECTARE) {
            return Math.round(sq_meters) + " m2";
        }
        else
        {
            return Utils.formatDec(sq_meters / SQ_METER_IN_HECTARE, 1) + " ha";
        }
    }

    /**
     * Converts square meters to square yards.
     */
    private static double sqMetersToSqYards(double sq_meters)
    {
        return sq_meters * SQ_YARD_IN_SQ_METER;
    }

    /**
     * Converts square yards to square meters.
     */
    private static double sqYardsToSqMeters(double sq_yards)
    {
        return sq_yards * SQ_METER_IN_SQ_YARD;
    }
}
