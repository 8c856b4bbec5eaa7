/*
 * Wind panel that pairs a WindRoseView with a speed label, both fed from the first forecast entry
 * of a WeatherInfoV3. setWind passes direction and speed to the rose and writes the wind text,
 * then invalidates the rose so it redraws. Null or empty weather clears both. setMapFragment gives
 * the rose the map whose camera bearing rotates its drawing.
 */
package com.ixdatia.gui.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.gui.fragments.MapFragment;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class WindWidget extends LinearLayout {
	public static final String TAG = "WindWidget";
	private WindRoseView wind_rose;
	private TextView txt_windspeed;

	public WindWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WindWidget(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.widget_wind, this);

		wind_rose = (WindRoseView) findViewById(R.id.wind_rose);
		txt_windspeed = (TextView) findViewById(R.id.txt_windspeed);
	}

	public void setMapFragment(MapFragment map_frag) {
		wind_rose.setMapFragment(map_frag);
	}
	
	public void setWind(WeatherInfoV3 weather) {
		if ((weather != null) && (weather.wfs.size() > 0)) {
			WeatherInfoV3.WeatherForecast wf = weather.wfs.get(0);
			Log.d(TAG, "setWind() wind_direction:" + wf.wind_direction + ", wind_speed:" + wf.wind_speed);
			wind_rose.setWind(wf.wind_direction, wf.wind_speed);
			setWindSpeed(wf);
		} else {
			wind_rose.setWind(null, null);
			setWindSpeed(null);
		}
		// The rose's setWind only stores the values, so the rose redraws only after this
		// invalidation.
		refresh();
	}

	/**
	 * Public, so the rose can be redrawn, for example after the map bearing changes, without new
	 * weather data.
	 */
	public void refresh() {
		wind_rose.invalidate();
	}

	private void setWindSpeed(WeatherInfoV3.WeatherForecast wf) {
		if (wf != null) {
			String wind_string = wf.getWindString();
			// Each space becomes a line break, so a value like "5 m/s" shows on two lines.
			txt_windspeed.setText(StringUtils.replaceChars(wind_string, ' ', '\n'));
		} else {
			txt_windspeed.setText("");
		}
	}
}
