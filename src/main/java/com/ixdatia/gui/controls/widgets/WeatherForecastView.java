/*
 * A row that shows one forecast entry: the time, humidity with its icon, a conditions icon and the
 * temperature. All three constructors share initView, which inflates the layout into this view and
 * caches the child views. setWeatherForecast then fills the children, and a null forecast blanks
 * the text and shows the no-weather icon.
 */
package com.ixdatia.gui.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class WeatherForecastView extends RelativeLayout {
	private static final String TAG = "WeatherForecastView";
	private TextView txt_time;
	private ImageView iv_humidity;
	private TextView txt_humidity;
	private ImageView iv_conditions;
	private TextView txt_temperature;

	public WeatherForecastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WeatherForecastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public WeatherForecastView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		// Passing this as the root attaches the layout's children directly, so the findViewById
		// calls below find them.
		inflate(context, R.layout.view_weather_forecast, this);

		txt_time = (TextView) findViewById(R.id.txt_time);
		iv_humidity = (ImageView) findViewById(R.id.iv_humidity);
		txt_humidity = (TextView) findViewById(R.id.txt_humidity);
		iv_conditions = (ImageView) findViewById(R.id.iv_conditions);
		txt_temperature = (TextView) findViewById(R.id.txt_temperature);
	}

	public void setWeatherForecast(WeatherInfoV3.WeatherForecast wf) {
		if (wf != null) {
			txt_time.setText(wf.getShortTimeString());

			String humidity = wf.getHumidityString();
			txt_humidity.setText(humidity);
			// The humidity icon appears only with non-blank text. Null, empty or whitespace-only
			// text hides it with GONE, so it takes no space.
			if (StringUtils.isNotBlank(humidity)) {
				iv_humidity.setVisibility(View.VISIBLE);
			} else {
				iv_humidity.setVisibility(View.GONE);
			}
			iv_conditions.setImageResource(wf.getConditionsIconId());


			String temperature = wf.getTemperatureString();
			Log.d(TAG, "Temperature: " + temperature);
			txt_temperature.setText(temperature);
		} else {
			txt_time.setText("");
			iv_humidity.setVisibility(View.GONE);
			txt_humidity.setText("");
			iv_conditions.setImageResource(R.drawable.weather_noweather);
			txt_temperature.setText("");
		}
	}
}
