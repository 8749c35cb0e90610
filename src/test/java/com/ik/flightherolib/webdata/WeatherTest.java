package com.ik.flightherolib.webdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.objects.WeatherStatistic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The weather tab's forecast and the weather statistics screen's monthly climate. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Builds the smallest airport the weather calls read; only the code and coordinates are set.
     */
    private static AirportItem airport(String code, double lat, double lng) {
        AirportItem airport = new AirportItem();
        airport.code = code;
        airport.point = new LatLng(lat, lng);
        return airport;
    }

    @Before
    public void setUp() {
        // WEATHERS and AIRPORT_WEATHERS are static, so without clearing, findWeather could answer
        // from an earlier test's entry without making a request.
        WebDataWorldWeather.WEATHERS.clear();
        WebDataWorldWeather.AIRPORT_WEATHERS.clear();
        WebTestSupport.standIn();
    }

    @Test
    public void forecastForTheAirportStartsTodayWithEveryTimeOfDay() {
        AirportItem jfk = airport("JFK", 40.64, -73.78);
        WebDataWorldWeather.findWeather(jfk);

        assertEquals(5, jfk.weatherList.size());
        WeatherItem first = jfk.weatherList.get(0);
        // The gap between now and the first forecast day, in whole hours, because integer division
        // turns 30.9 h into 30. The 48-hour window accepts a first day dated from yesterday to
        // tomorrow.
        long hoursOff = Math.abs(first.date.getTime() - System.currentTimeMillis()) / 3600000L;
        assertTrue("first day " + first.date, hoursOff < 48);
        for (WeatherItem.WeatherData part : first.timeOfDay) {
            // These checks treat Integer.MAX_VALUE as an unfilled temperature, so every part of
            // the first day and the current condition must have received a real value.
            assertNotEquals(Integer.MAX_VALUE, part.tempF);
        }
        assertNotEquals(Integer.MAX_VALUE, jfk.weatherCurrentCondition.tempF);
        assertTrue(first.maxtempF >= first.mintempF);
        // Cached for the next caller within 30 minutes.
        assertEquals(jfk, WebDataWorldWeather.WEATHERS.get("JFK"));
    }

    @Test
    public void monthlyStatisticsFollowTheHemisphere() {
        List<WeatherStatistic.Month> north = WebDataWorldWeather.findWeatherStatistic(airport("OSL", 60.2, 11.1));
        List<WeatherStatistic.Month> south = WebDataWorldWeather.findWeatherStatistic(airport("SYD", -33.9, 151.2));

        assertEquals(12, north.size());
        assertEquals("January", north.get(0).name);
        // Index 0 is January and 6 is July: Oslo must be warmer in July and Sydney in January.
        assertTrue(north.get(0).avgMaxTemp < north.get(6).avgMaxTemp);
        assertTrue(south.get(0).avgMaxTemp > south.get(6).avgMaxTemp);
    }

    @Test
    public void failedRequestLeavesNoForecast() {
        WebTestSupport.noStandIn();
        AirportItem lhr = airport("LHR", 51.47, -0.45);
        WebDataWorldWeather.findWeather(lhr);
        assertTrue(lhr.weatherList.isEmpty());
        assertTrue(WebDataWorldWeather.findWeatherStatistic(lhr).isEmpty());
    }
}
