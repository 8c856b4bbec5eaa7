/*
 * Weather panel. The first forecast entry fills a fixed current row, and entries 1 and 2 become
 * WeatherForecastView rows in a forecast strip. Clicking the main layout slides the strip in or
 * out with SlideAnimation over 500 ms. When forecasts are not allowed, a hidden strip stays hidden
 * and an info message is shown instead.
 */
package com.ixdatia.gui.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdatia.common.App;
import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class WeatherWidget extends LinearLayout implements View.OnClickListener {
	public static final String TAG = "WeatherWidget";
	private LinearLayout layout_main;
	private WeatherForecastView wf_current;
	private LinearLayout layout_forecast;
	/**
	 * Kept so that setWeather can build new rows after construction.
	 */
	private Context context;
	/**
	 * Starts as true. Setting it to false only blocks opening the strip; it does not stop hiding
	 * it.
	 */
	private boolean forecast_allowed = true;

	public WeatherWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WeatherWidget(Context context) {
		super(context);
		initView(context);
	}

	public void setForecastAllowed(boolean forecast_allowed) {
		this.forecast_allowed = forecast_allowed;
	}

	public void setForecastVisible(boolean visible) {
		Log.d(TAG, "setForecastVisible(), visible:" + visible);
		layout_forecast.setVisibility(visible ? VISIBLE : GONE);
	}

	public boolean isForecastVisible() {
		Log.d(TAG, "isForecastVisible(), layout_forecast.getVisibility():" + layout_forecast.getVisibility());
		return layout_forecast.getVisibility() == VISIBLE;
	}

	private void initView(Context context) {
		this.context = context;

		inflate(context, R.layout.widget_weather, this);

		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		wf_current = (WeatherForecastView) findViewById(R.id.wf_current);
		layout_forecast = (LinearLayout) findViewById(R.id.layout_forecast);
		// The layout may lack layout_main; in that case clicks are never wired and the strip
		// cannot be toggled.
		if (layout_main != null) {
			layout_main.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick()");
		if (v == layout_main) {
			// A new animation is made for each click. The strip's visibility at click time decides
			// whether it slides in or out.
			SlideAnimation slide = new SlideAnimation(layout_forecast, 500);
			if (isForecastVisible()) {
				Log.d(TAG, "Forecast is visible -> hiding");
				slide.hide();
			} else {
				if (forecast_allowed) {
					Log.d(TAG, "Forecast is hidden -> showing");
					slide.show();
				} else {
					MessageBox.showWithUserSettings(R.drawable.icon_info,
							App.instance().getString(R.string.weather_forecast_advanced_account_only), null);
				}
			}
		}
	}

	public void setWeather(WeatherInfoV3 weather) {
		// Old rows are removed first, so repeated calls do not stack rows.
		layout_forecast.removeAllViews();
		if ((weather != null) && (weather.wfs.size() > 0)) {
			wf_current.setWeatherForecast(weather.wfs.get(0));

			// Adds at most two extra rows. With 5 entries, i runs over 1 and 2; with 1 entry, no
			// rows are added and the strip stays empty.
			for (int i = 1; i < Math.min(3, weather.wfs.size()); i++) {
				WeatherForecastView wf = new WeatherForecastView(context);
				layout_forecast.addView(wf);
				wf.setWeatherForecast(weather.wfs.get(i));
			}
		} else {
			wf_current.setWeatherForecast(null);
		}
	}
}
