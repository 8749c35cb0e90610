/*
 * Holds an airport's current condition, its list of WeatherItem entries and the last update time,
 * keyed by airport code, and moves them to and from an AirportItem.
 */
package com.ik.flightherolib.database;

import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.WeatherItem;

import java.util.ArrayList;
import java.util.List;

public class WeatherWrapper {
    public WeatherItem.WeatherData currentWeather;
    public List<WeatherItem> weatherList;
    public long lastWeatherUpdate;

    public final String airportCode;

    public WeatherWrapper(String airportCode){
        this.airportCode = airportCode;
        weatherList = new ArrayList<>();
    }

    /**
     * Gives the item a new ArrayList copy, so later adds or removes on either list do not affect
     * the other; the WeatherItem elements themselves are shared.
     */
    public void fill(AirportItem item){
        item.weatherCurrentCondition = currentWeather;
        item.weatherList = new ArrayList<>(weatherList);
        item.weatherLastUpdate = lastWeatherUpdate;
    }

    /**
     * Unlike fill, keeps the item's own list reference, so both objects see the same list.
     */
    public WeatherWrapper(AirportItem item){
        currentWeather = item.weatherCurrentCondition;
        weatherList = item.weatherList;
        lastWeatherUpdate = item.weatherLastUpdate;
        airportCode = item.code;
    }
}
