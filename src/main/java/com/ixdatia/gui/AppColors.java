/*
 * Shared color constants and color filters for text, POI markers and the radar display.
 */
package com.ixdatia.gui;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

public class AppColors {
    public static final int DefaultTextColor = Color.WHITE;
    public static final int DefaultBorderColor = Color.WHITE;
    public static final int DefaultTextBgColor = Color.BLACK;

    public static final int POITextColor = Color.WHITE;
    public static final int POITextContrastColor = Color.BLACK;
    public static final int POINotActualColor = 0xFF808080;
    /**
     * Same gray as POINotActualColor, but with alpha 128 of 255, so about half transparent.
     */
    public static final int POINotActualFillColor = Color.argb(128, 128, 128, 128);
    public static final int POINotActualBorderColor = 0xFF808080;
    /**
     * As a signed byte this holds -128; mask with 0xFF to get the alpha 128 back.
     */
    public static final byte POIActualFillAlpha = (byte) 128;

    /**
     * LightingColorFilter multiplies each channel by the first color and adds the second, clamped
     * at 255; white as multiplier keeps the source color, so only the added value changes it.
     */
    public static final ColorFilter POIInactiveColorFilter = new LightingColorFilter(Color.WHITE, 0x7C6600);
    public static final ColorFilter POIPublicColorFilter = new LightingColorFilter(Color.WHITE, 0xA0);

    public static final int POITextBgColor = Color.argb(128, 0, 0, 0);          // Substrate for POI Text

    public static final int RadarPOIActualFillColor = Color.RED;
    public static final int RadarPOINotActualFillColor = 0xFF808080;
    public static final int RadarLineColor = Color.argb(200, 255, 255, 255);          // Bearing line
    public static final int RadarFillColor = Color.argb(150, 0, 102, 0);              // Radar circle fill
    public static final int RadarFontColor = Color.WHITE;

    public static final int RadarTagFillColor = Color.BLACK;
    public static final int RadarTagBorderColor = Color.WHITE;


}
