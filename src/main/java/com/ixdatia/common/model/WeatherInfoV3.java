/*
 * Holds the forecast entries from a server weather response and formats each entry's time,
 * temperature, wind, humidity and icon in the user's units. getWeather checks the position, passes
 * the forecast parameters to the protocol and returns the response's weather object.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoDirection;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.WeatherV3Response;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.common.utils.converters.SpeedConverter;
import com.ixdatia.common.utils.converters.TemperatureConverter;
import com.ixdatia.hunting.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class WeatherInfoV3
{
	/**
	 * Inner non-static class, so each instance is tied to an enclosing WeatherInfoV3; utc_time
	 * must be set before either time getter is called.
	 */
	public class WeatherForecast
	{
		public UtcDate utc_time;
		
		public Double temperature;
		
		public Double humidity;
		
		public String icon;
		
		public Double wind_direction;
		
		public Double wind_speed;
		
		public String getShortTimeString()
		{
			return TimeHelper.dateToWeatherTimeString(utc_time.getInner());
		}

		public String getDateTimeString()
		{
			return TimeHelper.dateToLongDateTimeString(utc_time.getInner());
		}

		/**
		 * Returns an empty string when the temperature is missing, otherwise the value converted
		 * and formatted in the user's unit.
		 */
		public String getTemperatureString()
		{
			String temperatureStr = "";
			
			if (this.temperature != null)
			{
				// Convert to user-defined units
				Number temp = TemperatureConverter.instance.convertFromStdValue(this.temperature);

				// Format
				temperatureStr = TemperatureConverter.instance.formatConvertedValue(temp);
			}
			
			return temperatureStr;
		}
		
		/**
		 * Looks up a drawable named weather_ plus the icon code. A missing icon, or a lookup
		 * result of 0 or less, falls back to weather_noweather.
		 */
		public int getConditionsIconId()
		{
			int resId = 0;
			
			if (StringUtils.isNotEmpty(icon))
			{
				resId = Utils.getDrawableResourceId(App.instance().getContext(), "weather_" + icon);
			}
			
			if (resId <= 0)
			{
				resId = R.drawable.weather_noweather;
			}
			
			return resId;
		}

		public String getWindString()
		{
			String windDirStr = null;
			
			// The direction is shown only for a wind speed of at least 0.05 in the standard unit,
			// so calm readings show the speed alone.
			if (this.wind_direction != null && this.wind_speed != null && this.wind_speed >= 0.05)
			{
				windDirStr = GeoDirection.getCode(this.wind_direction.intValue());
			}
			
			String windSpeedStr = null;
			
			if (this.wind_speed != null)
			{
				// Convert to user-defined units
				Number windSpeed = SpeedConverter.instance.convertFromStdValue(this.wind_speed.doubleValue());

				// Format
				windSpeedStr = SpeedConverter.instance.formatConvertedValue(windSpeed);
			}
			
			// Missing parts become empty strings and trim removes the spare space: with no
			// direction only the speed remains, and with no data the result is empty.
			return String.format("%s %s", StringUtils.defaultString(windDirStr),
					StringUtils.defaultString(windSpeedStr)).trim();
		}

		public String getHumidityString()
		{
			// Rounds to a whole percent, so 64.6 gives '65 %'.
			return this.humidity == null ? "" : String.format("%.0f %%", this.humidity.doubleValue());
		}
	}
	
	public ArrayList<WeatherForecast> wfs = new ArrayList<WeatherForecast>();

	/**
	 * Throws E_POSITION_NOT_AVAIL for a null point. The shift, interval and item count go to the
	 * server unchanged, and an error code becomes a ServerException.
	 */
	public static WeatherInfoV3 getWeather(GeoPoint geo_point, double forecast_shift_hours, double forecast_interval_hours,
			int forecast_items) throws Throwable
	{
		// Check position
		
		if (geo_point == null)
		{
			throw new AppException(R.string.E_POSITION_NOT_AVAIL);
		}
		
		// Request weather from server
		
		ServerProtocol protocol = App.instance().getProtocol();
		
		WeatherV3Response res = protocol.WeatherV3(geo_point.getLatitude(), geo_point.getLongitude(),
				forecast_shift_hours, forecast_interval_hours, forecast_items);
		
		if (AppCode.isError(res.code))
		{
			throw new ServerException(AppCode.get(res.code), res.message);
		}
    
		return res.weather;
	}
}
