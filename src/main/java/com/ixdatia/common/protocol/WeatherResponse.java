/*
 * On a success code, builds a WeatherInfo from temperature, condition, wind and humidity. Any
 * field that is absent or JSON null arrives as null, and so does a blank temperature.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.WeatherInfo;

public class WeatherResponse extends ServerResponse {

	public WeatherInfo weather;

	/***
	{
		"code": 0,
		"message": "",
		"temperature": 52.63,	- температура
		"condition": "",
		"wind": "Северо-запад, 7 м/с",
		"humidity": "83%"
    }
	*/

	public WeatherResponse(String json_str) throws Throwable {
		super(json_str);
		
		if (AppCode.isOK(this.code)) {
			this.weather = new WeatherInfo(getDoubleObj("temperature"), getString("condition"), getString("wind"), getString("humidity"));
		}
	}

}
