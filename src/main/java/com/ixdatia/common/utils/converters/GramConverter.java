package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;

/**
 * Standard unit is grams; imperial display uses grains with the precision of the chosen instance.
 */
public class GramConverter implements MeasUnitConverter {

    public static final GramConverter instance_1dp = new GramConverter("%.1f");
    public static final GramConverter instance_2dp = new GramConverter("%.2f");

    /**
     * Despite the name, this holds grains per gram.
     */
    public static final float GRAM_PER_GRAIN = 15.432359f;
    /**
     * Despite the name, this holds grams per grain.
     */
    public static final float GRAIN_PER_GRAM = 0.06479891f;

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
            // Locale-dependent format, so the decimal separator follows the device locale.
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
        // GRAIN_PER_GRAM holds the number of grams in one grain
        return grains * GRAIN_PER_GRAM;
    }

    /**
     * Converts grams to grains.
     */
    public static double gramsToGrains(double grams)
    {
        // GRAM_PER_GRAIN holds the number of grains in one gram
        return grams * GRAM_PER_GRAIN;
    }
}
