/*
 * Converts and formats small masses stored in grams, using grains under imperial settings. The two
 * shared instances differ only in how many decimals they print, one or two. Conversion is the same
 * for both, and the unit is chosen from settings at each call.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;

public class GramConverter implements MeasUnitConverter {

    public static final GramConverter instance_1dp = new GramConverter("%.1f");
    public static final GramConverter instance_2dp = new GramConverter("%.2f");

    public static final float GRAINS_PER_GRAM = 15.432359f;
    public static final float GRAMS_PER_GRAIN = 0.06479891f;

    /**
     * The printf pattern for the already converted value; it is set once in the constructor.
     */
    private String format_string;

    private GramConverter(String format_string)
    {
        this.format_string = format_string;
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // Grains from the user come back as a Double in grams; in metric the argument is
            // returned unchanged.
            return grainsToGrams(value.doubleValue());
        }

        return value;
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return gramsToGrains(value.doubleValue());
        }

        return value;
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // String.format uses the default locale for the decimal mark; 12.5 with instance_1dp
            // prints "12.5 gr".
            return String.format(format_string, value.floatValue()) + " gr";
        }
        else
        {
            return String.format(format_string, value.floatValue()) + " g";
        }
    }

    /**
     * Converts grains to grams.
     */
    public static double grainsToGrams(double grains)
    {
        return grains * GRAMS_PER_GRAIN;
    }

    /**
     * Converts grams to grains.
     */
    public static double gramsToGrains(double grams)
    {
        return grams * GRAINS_PER_GRAM;
    }
}
