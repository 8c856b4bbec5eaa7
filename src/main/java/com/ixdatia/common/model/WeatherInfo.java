/*
 * Current-weather values, plus a static fetch for the device's current position.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.WeatherResponse;
import com.ixdatia.hunting.R;

public class WeatherInfo
{
	public Double temperature;
	public String condition;
	public String wind;
	public String humidity;
	
	public WeatherInfo(Double temperature, String condition, String wind, String humidity)
	{
		this.temperature = temperature;
		this.condition = condition;
		this.wind = wind;
		this.humidity = humidity;
	}
	
	/**
	 * Gets the position from the orientation service with getPosition(false) and throws
	 * E_POSITION_NOT_AVAIL when there is none. It then sends latitude, longitude and the settings
	 * culture code to the server. An error code becomes a ServerException with the server message;
	 * otherwise the response's weather object is returned.
	 */
	public static WeatherInfo getWeather() throws Throwable
	{
		// Get position
		
		GeoPoint pos = App.instance().getOrientation().getPosition(false);
		
		if (pos == null)
			throw new AppException(R.string.E_POSITION_NOT_AVAIL);
		
		// Get current culture
		
		String cultureCode = App.instance().getSettings().getCulture();
		
		// Request weather from server
		
		ServerProtocol protocol = App.instance().getProtocol();
		WeatherResponse res = protocol.Weather(pos.getLatitude(), pos.getLongitude(), cultureCode);
		
		if (AppCode.isError(res.code))
			throw new ServerException(AppCode.get(res.code), res.message);
    
		return res.weather;
	}
}
