/*
 * Converts and formats weights stored in kilograms, using pounds under imperial settings. The two
 * shared instances differ only in printing whole numbers or two decimals. Conversion uses the
 * fixed factors below, and the unit is chosen from settings at each call.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;

public class WeightConverter implements MeasUnitConverter {

    /**
     * The default instance rounds to whole units; instance_2dp keeps two decimals.
     */
    public static final WeightConverter instance = new WeightConverter("%.0f");
    public static final WeightConverter instance_2dp = new WeightConverter("%.2f");

    public static final float KG_PER_POUND = 0.45359236f;
    public static final float POUND_PER_KG = 2.2046227f;

    private String format_string;

    private WeightConverter(String format_string)
    {
        this.format_string = format_string;
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // Pounds from the user come back as a Double in kilograms; in metric the argument is
            // returned unchanged.
            return poundsToKg(value.doubleValue());
        }

        return value;
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return kgToPounds(value.doubleValue());
        }

        return value;
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // Expects a value already converted: 10 kg becomes about 22.05 lb, which prints "22
            // lb" with instance or "22.05 lb" with instance_2dp.
            return String.format(format_string, value.floatValue()) + " lb";
        }
        else
        {
            return String.format(format_string, value.floatValue()) + " kg";
        }
    }

    /**
     * Converts pounds to kilograms.
     */
    public static double poundsToKg(double pounds)
    {
        return pounds * KG_PER_POUND;
    }

    /**
     * Converts kilograms to pounds.
     */
    public static double kgToPounds(double kg)
    {
        return kg * POUND_PER_KG;
    }
}
