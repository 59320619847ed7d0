/*
 * Loads the city weather on each call, stores it in ConfigDao as one line of text, then tells
 * listening fragments through a local broadcast. It is not a singleton: each instance holds the
 * activity whose context sends the broadcast.
 */
package com.belsatra.weixiao.controller.custom;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belsatra.weixiao.controller.volley.Response;
import com.belsatra.weixiao.controller.volley.VolleyError;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import org.json.JSONObject;

/**
 * The weather of the school's city (the campus API's "getWeather"): kept as the text that the title
 * bars show, then announced with BaseFragment.WEATHER_LOAD_COMPLETE.
 */
public class WeatherController extends BaseController {

    /**
     * Only its context is used, to reach the LocalBroadcastManager.
     */
    private final Activity activity;

    public WeatherController(Activity activity) {
        this.activity = activity;
    }

    public void getWeatherData() {
        mCoreEngine.campus("getWeather", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject weather = response.optJSONObject("message");
                if (response.optBoolean("result") && weather != null) {
                    // City, weather and temperature joined by single spaces; a missing field gives
                    // an empty string, so a reply with only a city still stores the city followed
                    // by two spaces.
                    ConfigDao.getInstance().setCityWeatherAndTime(weather.optString("city") + " "
                            + weather.optString("weather") + " " + weather.optString("temperature"));
                    // Sent only after the text is stored, so receivers read the new value.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(BaseFragment.WEATHER_LOAD_COMPLETE));
                }
            }
        }, new Response.ErrorListener() {
            // On failure nothing is stored or broadcast, and the text kept before stays.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
