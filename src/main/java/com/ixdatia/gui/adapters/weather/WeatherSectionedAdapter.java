/*
 * Turns a WeatherInfoV3 into a sectioned list with one WeatherSectionAdapter per forecast in wfs,
 * kept in list order; a null weather object leaves no sections, and getWeather returns whatever
 * was passed in.
 */
package com.ixdatia.gui.adapters.weather;

import android.content.Context;

import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.common.model.WeatherInfoV3.WeatherForecast;
import com.ixdatia.gui.adapters.base.SectionedAdapter;

public class WeatherSectionedAdapter extends SectionedAdapter {

    private WeatherInfoV3 w_info;
    
    public WeatherInfoV3 getWeather() {
    	return w_info;
    }
    
    public WeatherSectionedAdapter(Context context, WeatherInfoV3 w_info){
        super(context);
        this.w_info = w_info;
        if (w_info != null) {
        boolean first = true;
        for (WeatherForecast wf : w_info.wfs) {
            // The first forecast gets a null header and later ones get "", so three forecasts give
            // null, "", "".
            addSection(first ? null : "", new WeatherSectionAdapter(context, wf));
            first = false;
        }
        }
       
    }
    
}
