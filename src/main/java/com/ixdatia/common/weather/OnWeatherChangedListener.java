/*
 * Receives each weather result the poller delivers, including null after a failed fetch.
 */
package com.ixdatia.common.weather;

import com.ixdatia.common.model.WeatherInfoV3;

public interface OnWeatherChangedListener {
    public void onWeatherChanged(WeatherInfoV3 weather);
}
