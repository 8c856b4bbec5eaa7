/*
 * Keeps weather for the device position current by fetching it in the background and pushing each
 * result to registered listeners. A tick of the timer reads the position from OrientationService
 * and, when one is known, starts a GetWeatherTask. The task's result is stored with its time and
 * passed to listeners. Position changes restart the timer only after start, while the stored
 * weather is older than POLL_INTERVAL and no fetch is pending.
 */
package com.ixdatia.common.weather;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.common.utils.Timer;

import java.util.ArrayList;
import java.util.List;

public class WeatherPollerService implements OnOrientationChangedListener{

    public static final String TAG = "WeatherPollerService";

    private static final long POLL_INTERVAL = 300000;           // 5 minutes

    private WeatherInfoV3 weather;

    /**
     * Elapsed-realtime stamp of the last stored result; 0 means nothing has arrived yet, which
     * isWeatherActual treats as stale.
     */
    private long weather_ts = 0;

    private List<OnWeatherChangedListener> listeners = new ArrayList<OnWeatherChangedListener>();

    private OrientationService orientation;

    /**
     * True from launching a fetch until its result is stored, so onOrientationChanged does not
     * restart the timer meanwhile.
     */
    private boolean waiting_for_weather;

    private Runnable poll_runnable = new Runnable() {
        @Override
        public void run() {
            GeoPoint position = orientation.getPosition(false);

            // Without a known position no task starts and waiting_for_weather keeps its value.
            if (null != position) {
                waiting_for_weather = true;
                new GetWeatherTask(position).execute();
            }
        }
    };

    private Timer timer = new Timer(POLL_INTERVAL, poll_runnable);

    public WeatherPollerService(OrientationService orientation) {
        this.orientation = orientation;
        this.orientation.addChangedListener(this);
    }

    /**
     * Listeners fire in the order added; one added twice fires twice, and remove drops a single
     * occurrence.
     */
    public void addListener(OnWeatherChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnWeatherChangedListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    public WeatherInfoV3 getWeather() {
        return weather;
    }

    @Override
    public void onOrientationChanged(OrientationService orientation, int event) {
        // Restarts only for a position change when running, stale and no fetch pending, so repeated events
        // do not flood requests.
        if (event == POSITION_CHANGED && timer.isStarted() && !isWeatherActual() && !waiting_for_weather) {
            Log.d(TAG, "Weather is not actual -> restart timer");
            timer.restart();
        }
    }

    private void fireWeatherChanged() {
        Log.d(TAG, "fireWeatherChanged()");

        for (OnWeatherChangedListener l : listeners) {
            l.onWeatherChanged(weather);
        }
    }

    private void setWeather(WeatherInfoV3 weather) {
        this.weather = weather;
        // A null result from a failed fetch is stamped too, so it counts as actual for the next
        // POLL_INTERVAL.
        weather_ts = SystemClock.elapsedRealtime();
        waiting_for_weather = false;

        fireWeatherChanged();
    }

    /**
     * With weather_ts 1,000,000 ms, a check at 1,200,000 gives 200,000 < 300,000, so actual; at
     * 1,300,000 the difference equals POLL_INTERVAL and it is stale.
     */
    private boolean isWeatherActual() {
        // Weather is actual if the last poll finished less than 5 minutes ago
        return weather_ts != 0 && (SystemClock.elapsedRealtime() - weather_ts < POLL_INTERVAL );
    }

    class GetWeatherTask extends AsyncTask<Object, Void, WeatherInfoV3> {

        private GeoPoint position;

        public GetWeatherTask(GeoPoint position) {
            this.position = position;
        }

        @Override
        protected WeatherInfoV3 doInBackground(Object... params) {
            Log.d(TAG, "GetWeatherTask.doInBackground()");

            WeatherInfoV3 weather = null;
            try {
                // Any Throwable is printed and leaves weather null, which onPostExecute still
                // hands to setWeather.
                weather = WeatherInfoV3.getWeather(position, 0, 0, 0);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            return weather;
        }

        @Override
        protected void onPostExecute(WeatherInfoV3 weather) {
            Log.d(TAG, "GetWeatherTask.onPostExecute(), weather:" + weather);
            // Runs on the UI thread, so setWeather and every listener callback happen there.
            WeatherPollerService.this.setWeather(weather);
        }
    }
}
