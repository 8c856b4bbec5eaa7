/*
 * Converts and formats small lengths stored in millimeters, using inches under imperial settings.
 * The two shared instances differ only in printing whole numbers or two decimals. Conversions go
 * through the fixed per-unit factors below, and the unit is chosen from settings at each call.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;

public class LengthConverter implements MeasUnitConverter {

    /**
     * "%.0f" rounds to a whole number, so 25.4 prints as "25 mm".
     */
    public static final LengthConverter instance = new LengthConverter("%.0f");
    public static final LengthConverter instance_2dp = new LengthConverter("%.2f");

    public static final float MM_PER_INCH = 25.4f;
    public static final float INCH_PER_MM = 0.03937008f;

    private String format_string;

    private LengthConverter(String format_string)
    {
        this.format_string = format_string;
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // Inches from the user come back as a Double in millimeters; in metric the argument is
            // returned unchanged.
            return inchesToMm(value.doubleValue());
        }

        return value;
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            return mmToInches(value.doubleValue());
        }

        return value;
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isImperial())
        {
            // Expects a value already converted: 25.4 mm becomes about 1.0 inch, which
            // instance_2dp prints as "1.00 in".
            return String.format(format_string, value.floatValue()) + " in";
        }
        else
        {
            return String.format(format_string, value.floatValue()) + " mm";
        }
    }

    /**
     * Converts inches to millimeters.
     */
    public static double inchesToMm(double inches)
    {
        return inches * MM_PER_INCH;
    }

    /**
     * Converts millimeters to inches
     */
    public static double mmToInches(double mm)
    {
        return mm * INCH_PER_MM;
    }
}
