/*
 * Turns a pixel span, and the ground distance it covers, into a scale bar. The bar shows a round
 * distance from the metric or imperial table chosen by the app settings, has a width in proportion
 * to it, and carries a formatted label. update picks the distance and width. onCalculate lays out
 * the bar with a one-pixel margin and centres the label under it. onDraw paints five alternating
 * black and white segments with an outline, then the label; a zero bar width yields a zero-sized
 * drawable that draws nothing.
 */
package com.ixdatia.gui.controls.map.drawables;

import android.graphics.Color;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.drawables.base.MapDrawable;

public class ScalebarDrawable extends MapDrawable {

	private static final String TAG = "ScalebarDrawable";
	private float scale_bar_width;
	private float scale_bar_x;
	private float scale_bar_y;
	private float text_x;
	private float text_y;
	private String text;
	private float bar_width;
	private float bar_height;
	private float font_size;
	
	public ScalebarDrawable() {
		ScreenMetricsService screen_metrics = App.instance().getScreenMetrics();
		this.font_size = screen_metrics.MapFontSecondarySize; 
		// The bar is 70% of the secondary map font size tall; the label line below it adds one
		// font size to the total height.
		this.bar_height = 0.7f * font_size;
	}
	
	public float getScalebarHeight() {
		return bar_height + font_size;
	}
	
	public void update(float span_pixels, float span_meters) {

		Log.d(TAG, "update(), span_pixels:" + span_pixels + ", span_meters:" + span_meters);
		
		// A zero pixel span, which ScalebarView passes when the map or projection is missing,
		// clears the bar and text.
		if (span_pixels != 0) {
			float[] even_dists;
			if (App.instance().getSettings().isImperial()) {
				even_dists = Utils.IMPERIAL_EVEN_DISTS;
			} else {
				even_dists = Utils.METRIC_EVEN_DISTS;
			}

			// pick the first even distance that fits into the span
			int sel_idx = -1;
			boolean found = false;
			// Takes the first table entry smaller than span_meters; a match at index 0, or none at
			// all, leaves found false and the bar empty.
			for (int j = 0; j < even_dists.length; j++) {
				if (span_meters > even_dists[j]) {
					sel_idx = j;
					found = (j > 0);
					break;
				}
			}
			if (found) {
				float sel_dist = even_dists[sel_idx];
				// If 300 px cover 600 m and the chosen entry were 500 m, the bar would be 300 *
				// 500 / 600 = 250 px wide.
				scale_bar_width = span_pixels * sel_dist / span_meters;
				text = DistanceConverter.formatDist(sel_dist);
			} else {
				scale_bar_width = 0;
				text = null;
			}
			setNeedCalculate();
		} else {
			scale_bar_width = 0;
			text = null;
			setNeedCalculate();
		}
	}
	
	@Override
	public void onCalculate(CanvasHelper ch) {
		Log.d(TAG, "onCalculate(), scale_bar_width:" + scale_bar_width);
		
		if (scale_bar_width == 0) {
			setDimensions(0, 0);
		} else {
			float w = scale_bar_width + 2.0f;
			scale_bar_x = 1.0f;
			scale_bar_y = 1.0f;
			// Each of the five segments is a fifth of the bar, so a 250 px bar gives 50 px
			// segments.
			bar_width = scale_bar_width / 5;
			float h = getScalebarHeight();
			// The label's y is the bar's bottom edge, and its x centres the measured text in the
			// drawable.
			text_y = scale_bar_y + bar_height;
			text_x = w / 2.0f - ch.getTextWidth(text) / 2.0f;
			
			Log.d(TAG, "width:" + w + ", height:" + h);
			setDimensions(w, h);
		}
	}
	
	@Override
	public void onDraw(CanvasHelper ch) {
		if (scale_bar_width > 0.0f) {
			drawScaleBar(ch);
			drawScaleText(ch);
		}
	}
	
	private void drawScaleBar(CanvasHelper ch) {
		ch.setFill(true);
		ch.setColor(Color.BLACK);
		ch.drawRect(scale_bar_x, scale_bar_y, bar_width, bar_height);
		ch.setColor(Color.WHITE);
		ch.drawRect(scale_bar_x + bar_width, scale_bar_y, bar_width, bar_height);
		ch.setColor(Color.BLACK);
		ch.drawRect(scale_bar_x + bar_width * 2.0f, scale_bar_y, bar_width, bar_height);
		ch.setColor(Color.WHITE);
		ch.drawRect(scale_bar_x + bar_width * 3.0f, scale_bar_y, bar_width, bar_height);
		ch.setColor(Color.BLACK);
		ch.drawRect(scale_bar_x + bar_width * 4.0f, scale_bar_y, bar_width, bar_height);
		ch.setFill(false);
		// Unfilled rectangle over the full bar width, drawn last in the black still set.
		ch.drawRect(scale_bar_x, scale_bar_y, scale_bar_width, bar_height);
	}
	
	private void drawScaleText(CanvasHelper ch) {
		ch.setFontSize(font_size);
		ch.drawContrastText(text, text_x, text_y, Color.WHITE, Color.BLACK);	
	}
}
