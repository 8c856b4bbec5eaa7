package com.ixdatia.common.utils.converters;

/**
 * Converts value between meas. units (std. value to what user wants to see in settings).
 * Also knows how to format the converted value.
 */
public interface MeasUnitConverter {

    /**
     * Converts the value to the standard unit.
     */
    Number convertToStdValue(Number value);

    /**
     * Converts the value from the standard unit to whatever user sees in the settings.
     */
    Number convertFromStdValue(Number std_value);

    /**
     * Formats the converted value taking the units into account.
     */
    String formatConvertedValue(Number converted_value);

}
