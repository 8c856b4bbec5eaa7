/*
 * Converts whole-degree temperatures between Fahrenheit and Celsius.
 */
package com.ixdatia.common.weather;

public class WeatherUtils {
    public static int fahrenheitToCelsius(int tFahrenheit) {
        // The cast truncates: 100 gives 37, not 38.
        return (int)((5 / 9F) * (tFahrenheit - 32));
    }

    public static int celsiusToFahrenheit(int tCelsius) {
        return (int)(9 / 5F * tCelsius + 32);
    }
}
