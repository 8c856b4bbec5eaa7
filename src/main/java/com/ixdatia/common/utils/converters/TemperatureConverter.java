/*
 * Converts and formats temperatures stored in Celsius. It switches on the separate Fahrenheit
 * setting, not the imperial one the other converters use. Values print as whole degrees with the
 * matching symbol.
 */
package com.ixdatia.common.utils.converters;

import com.ixdatia.common.App;

public class TemperatureConverter implements MeasUnitConverter {

    public static final TemperatureConverter instance = new TemperatureConverter();


    private TemperatureConverter()
    {
    }

    @Override
    public Number convertToStdValue(Number value)
    {
        if (App.instance().getSettings().isFahrenheit())
        {
            return fahrenheitToCelsius(value.doubleValue());
        }
        else
        {
            return value;
        }
    }

    @Override
    public Number convertFromStdValue(Number value)
    {
        if (App.instance().getSettings().isFahrenheit())
        {
            return celsiusToFahrenheit(value.doubleValue());
        }
        else
        {
            return value;
        }
    }

    @Override
    public String formatConvertedValue(Number value)
    {
        if (App.instance().getSettings().isFahrenheit())
        {
            // The value must already be in the shown scale; Math.round drops decimals, so 98.6
            // prints "99°F".
            return Math.round(value.floatValue()) + "°F";
        }
        else
        {
            return Math.round(value.floatValue()) + "°C";
        }
    }

    public static double fahrenheitToCelsius(double fahrenheit_val)
    {
        // Subtracts the 32-degree offset before scaling: 212°F gives 100°C.
        return 5.0 * (fahrenheit_val - 32.0) / 9.0;
    }

    public static double celsiusToFahrenheit(double celsius_val)
    {
        // Scales before adding the offset: -40°C gives -40°F and 37°C gives 98.6°F.
        return 9.0 * celsius_val / 5.0 + 32.0;
    }
}
