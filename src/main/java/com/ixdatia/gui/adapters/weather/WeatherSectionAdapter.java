/*
 * Builds a read-only section for one WeatherForecast with date, condition, wind and humidity
 * cells, then logs several forecast values for debugging.
 */
package com.ixdatia.gui.adapters.weather;

import android.content.Context;
import android.util.Log;

import com.ixdatia.common.model.WeatherInfoV3.WeatherForecast;
import com.ixdatia.gui.adapters.base.DisplaySectionAdapter;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.adapters.cells.weather.WeatherConditionCell;
import com.ixdatia.hunting.R;

public class WeatherSectionAdapter extends DisplaySectionAdapter<WeatherForecast> {
    public WeatherSectionAdapter(Context context, WeatherForecast wf_info) {
        super(context);

        // Display cells take a null parent and, as their last argument, the name of the
        // WeatherForecast getter that supplies their text (for example getWindString) rather than
        // edit options.
        TextCell<WeatherForecast> date = new TextCell<WeatherForecast>(null, "date", R.drawable.icon_clock,
                R.string.journal_time, wf_info, "getDateTimeString");
        date.setEllipsize(false);
        WeatherConditionCell condition = new WeatherConditionCell(null, "condition", wf_info);
        TextCell<WeatherForecast> wind = new TextCell<WeatherForecast>(null, "wind", R.drawable.icon_wind,
                R.string.journal_wind, wf_info, "getWindString");
        wind.setEllipsize(false);
        TextCell<WeatherForecast> humidity = new TextCell<WeatherForecast>(null, "humidity", R.drawable.icon_humidity,
                R.string.journal_humidity, wf_info, "getHumidityString");
        humidity.setEllipsize(false);

        // Cells go straight into the inherited cells list, so their order here is date, condition,
        // wind, humidity.
        cells.add(date);
        cells.add(condition);
        cells.add(wind);
        cells.add(humidity);
        // These lines call the forecast getters directly; getTemperatureString is logged although
        // none of the text cells above names it.
        Log.d("DisplaySectionAdapter", "getTemperatureString():"+wf_info.getTemperatureString());
        Log.d("DisplaySectionAdapter", "getWindString():"+wf_info.getWindString());
        Log.d("DisplaySectionAdapter", "getConditionsIconId():"+wf_info.getConditionsIconId());
        Log.d("DisplaySectionAdapter", "getHumidityString():"+wf_info.getHumidityString());
    }
}
