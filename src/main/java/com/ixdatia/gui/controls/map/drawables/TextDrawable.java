/*
 * Draws one line of contrast text at the secondary map font size from screen metrics, sized to the
 * measured text width and line height. Changing the text marks the layout for remeasuring.
 */
package com.ixdatia.gui.controls.map.drawables;

import android.graphics.Color;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.drawables.base.PoiDrawable;

import org.apache.commons.lang.StringUtils;

public class TextDrawable extends PoiDrawable
{
    private String text;
    private float  font_size;

    /**
     * Identical text returns early, so no remeasure or bitmap rebuild is triggered.
     */
    public void setText(String text)
    {
        if (StringUtils.equals(this.text, text))
            return;

        this.text = text;
        setNeedCalculate();
    }

    public TextDrawable()
    {
        ScreenMetricsService sms = App.instance().getScreenMetrics();
        this.font_size = sms.MapFontSecondarySize;
    }

    @Override
    public void onCalculate(CanvasHelper ch)
    {
        ch.setFontSize(font_size);

        float w = ch.getTextWidth(text);
        float h = ch.getTextLineHeight();

        setDimensions(w, h);
    }

    @Override
    public void onDraw(CanvasHelper ch)
    {
        ch.setFontSize(font_size);
        ch.drawContrastText(text, 0, 0, Color.WHITE, Color.BLACK);
    }
}
