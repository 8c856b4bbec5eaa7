/*
 * Parses the forecast list "wfs" into WeatherForecast entries of a single WeatherInfoV3. On a
 * success code, weather is created even without "wfs", and entries are appended to weather.wfs in
 * array order.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.common.utils.TimeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherV3Response extends ServerResponse {

    public WeatherInfoV3 weather;

	/***
	{
		"code": 0,
		"message": "",
		"wfs": [
		{
		    "time": 201911291200,
            "t": -10.1,             - температура
            "h": 63.0,              - влажность
            "wd": 314.0,            - направление ветра
            "ws": 3.0,              - скорость ветра
            "i": "some icon link"
		},

        ]
	}
	*/

    public WeatherV3Response(String json_str) throws Throwable {
        super(json_str);

        // Logs the full raw reply at info level on every parse, whether it succeeds or fails.
        Log.i(TAG, json_str);

        if (AppCode.isOK(this.code)) {
            this.weather = new WeatherInfoV3();

            if(this.json.has("wfs")) {
                JSONArray json_array = this.json.getJSONArray("wfs");
                for (int i = 0, len = json_array.length(); i < len; i++) {
                    JSONObject json = json_array.getJSONObject(i);

                    // WeatherForecast is an inner class of WeatherInfoV3, so it must be created
                    // through the weather instance with weather.new.
                    WeatherInfoV3.WeatherForecast wf = weather.new WeatherForecast();;

                    // Each field is set only when its key exists, so absent keys leave the
                    // forecast's defaults. A key present with JSON null passes has() and then
                    // makes the getter throw. Time is read through getString, so a numeric value
                    // like the sample's is parsed as text with the pattern yyyyMMddHHmm.
                    if (json.has("time"))
                        wf.utc_time = TimeHelper.stringToUtcDate(json.getString("time"), "yyyyMMddHHmm");

                    if (json.has("t"))
                        wf.temperature = json.getDouble("t");

                    if (json.has("h"))
                        wf.humidity = json.getDouble("h");

                    if (json.has("wd"))
                        wf.wind_direction = json.getDouble("wd");

                    if (json.has("ws"))
                        wf.wind_speed = json.getDouble("ws");

                    if (json.has("i"))
                        wf.icon = json.getString("i");

                    this.weather.wfs.add(wf);
                }
            }

        }
    }

}
