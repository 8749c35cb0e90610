/*
 * Ports favourite flights and airports, given as JSON array strings, into the database on a
 * loader's background thread. The constructor stores both strings. loadInBackground parses the
 * flights string first and then the airports string, turning each element into a FlightItem or
 * AirportItem through parseFlight or parseAirport, and hands each non-empty list to
 * DBActionsController. It then clears the "fav_flights" and "fav_airports" entries of the
 * "fav_lists" shared preferences. An element that throws JSONException is logged and skipped, and
 * the rest of its list is still stored.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.TripItItem;
import com.ik.flightherolib.rest.parsers.flightstats.FlightParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loader produces no result value, since its work is the database inserts and the preference
 * edit.
 */
public class FavoritePortingLoader extends AsyncTaskLoader<Void> {
    /**
     * Used only by the outermost catch in loadInBackground; the inner catches log through L under
     * "Splash" tags.
     */
    public static final String TAG = "com.ik.flightherolib.utils.FavoritePortingLoader";
    /**
     * JSON array text of flight objects, or null to skip flights. The field is public and read
     * only when loading runs, so a value assigned after construction replaces the one given to the
     * constructor.
     */
    public String flightsJson;
    public String airportsJson;


    /**
     * Either string may be null, and then that half of the port is skipped.
     */
    public FavoritePortingLoader(Context context, String flightsJson, String airportsJson) {
        super(context);
        this.flightsJson = flightsJson;
        this.airportsJson = airportsJson;
    }

    /**
     * Each key is copied only when isNull is false, which covers both a missing key and a JSON
     * null, so absent keys leave AirportItem's defaults. getInt and getBoolean throw JSONException
     * when a value cannot be read as that type, and the caller then skips the whole airport.
     */
    public final AirportItem parseAirport(JSONObject response) throws JSONException {
        AirportItem airportItem = new AirportItem();
        if (!response.isNull("Code")) {
            airportItem.code = response.getString("Code");
        }
        if (!response.isNull("Name")) {
            airportItem.name = response.getString("Name");
        }
        if (!response.isNull("NameRU")) {
            airportItem.nameRu = response.getString("NameRU");
        }
        if (!response.isNull("City")) {
            airportItem.city = response.getString("City");
        }
        if (!response.isNull("CityRU")) {
            airportItem.cityRu = response.getString("CityRU");
        }
        if (!response.isNull("Country")) {
            airportItem.country = response.getString("Country");
        }
        if (!response.isNull("CountryRU")) {
            airportItem.countryRu = response.getString("CountryRU");
        }
        if (!response.isNull("CountryCode")) {
            airportItem.countryCode = response.getString("CountryCode");
        }
        if (!response.isNull("StateCode")) {
            airportItem.stateCode = response.getString("StateCode");
        }
        if (!response.isNull("LogoFilename")) {
            airportItem.logoFilename = response.getString("LogoFilename");
        }
        if (!response.isNull("pos")) {
            airportItem.pos = response.getInt("pos");
        }
        // Both coordinates must be present, or point keeps its default. For example, LatitudeE6
        // 55750000 and LongitudeE6 37620000 give a LatLng of 55.75, 37.62.
        if (!response.isNull("LatitudeE6") && !response.isNull("LongitudeE6")) {
            // Coordinates are stored in microdegrees
            airportItem.point = new LatLng(response.getInt("LatitudeE6") / 1E6, response.getInt("LongitudeE6") / 1E6);
        }
        if (!response.isNull("recent")) {
            airportItem.isRecent = response.getBoolean("recent");
        }
        if (!response.isNull("fav")) {
            airportItem.isFav = response.getBoolean("fav");
        }
        return airportItem;
    }

    /**
     * Fields are filled the same way as in parseAirport, one key at a time into a new FlightItem.
     * NumberFormatException from a weather value is not caught by the per-element handler in
     * loadInBackground. It reaches the outer catch there instead.
     */
    public final FlightItem parseFlight(JSONObject response) throws NumberFormatException, JSONException {
        FlightItem flightItem = new FlightItem();
        if (!response.isNull("GateDep")) {
            flightItem.gateDep = response.getString("GateDep");
        }
        if (!response.isNull("TermDep")) {
            flightItem.termDep = response.getString("TermDep");
        }
        if (!response.isNull("GateArr")) {
            flightItem.gateArr = response.getString("GateArr");
        }
        if (!response.isNull("TermArr")) {
            flightItem.termArr = response.getString("TermArr");
        }
        if (!response.isNull("Status")) {
            flightItem.status = response.getString("Status");
        }
        if (!response.isNull("BaggageClaim")) {
            flightItem.baggageClaim = response.getString("BaggageClaim");
        }
        if (!response.isNull("Aircraft")) {
            flightItem.aircraft.code = response.getString("Aircraft");
        }
        if (!response.isNull("TimeZoneDep")) {
            flightItem.airportDep.timeZoneOffset = response.getInt("TimeZoneDep");
        }
        if (!response.isNull("TimeZoneArr")) {
            flightItem.airportArr.timeZoneOffset = response.getInt("TimeZoneArr");
        }
        if (!response.isNull("posFRS")) {
            // The cast needs the parsed value to already be an Integer. A string or a long here
            // throws ClassCastException, which is not a JSONException, so it also ends up in the
            // outer catch of loadInBackground.
            flightItem.posFRS = (Integer) response.get("posFRS");
        }
        if (!response.isNull("FlightNumber")) {
            // The number is read as an int and stored as text, so 1234 becomes "1234".
            flightItem.flightNumber = String.valueOf(response.getInt("FlightNumber"));
        }
        if (!response.isNull("AirlineCode")) {
            flightItem.airline.code = response.getString("AirlineCode");
        }
        if (!response.isNull("AirlineName")) {
            flightItem.airline.name = response.getString("AirlineName");
        }
        if (!response.isNull("AirlineNameRU")) {
            flightItem.airline.nameRu = response.getString("AirlineNameRU");
        }
        if (!response.isNull("OriginCode")) {
            flightItem.airportDep.code = response.getString("OriginCode");
        }
        if (!response.isNull("OriginName")) {
            flightItem.airportDep.name = response.getString("OriginName");
        }
        if (!response.isNull("OriginNameRU")) {
            flightItem.airportDep.nameRu = response.getString("OriginNameRU");
        }
        if (!response.isNull("OriginCity")) {
            flightItem.airportDep.city = response.getString("OriginCity");
        }
        if (!response.isNull("OriginCityRU")) {
            flightItem.airportDep.cityRu = response.getString("OriginCityRU");
        }
        // The empty-string check keeps "" away from parseInt. Non-numeric text such as "n/a" still
        // throws NumberFormatException.
        if (!response.isNull("OriginWeatherCode")) {
            String weatherCode = response.getString("OriginWeatherCode");
            if (!TextUtils.isEmpty(weatherCode)) {
                flightItem.airportDep.weatherCurrentCondition.weatherCode = Integer.parseInt(weatherCode);
            }
        }
        if (!response.isNull("OriginWeatherTemper")) {
            String weatherTemper = response.getString("OriginWeatherTemper");
            if (!TextUtils.isEmpty(weatherTemper)) {
                flightItem.airportDep.weatherCurrentCondition.tempF = Integer.parseInt(weatherTemper);
            }
        }
        if (!response.isNull("DivertedCode")) {
            // The diverted code is written only when the item already holds an airportDiverted
            // object. Otherwise the value is dropped.
            BaseObject airportDiverted = flightItem.airportDiverted;
            if (airportDiverted!=null) airportDiverted.code = response.getString("DivertedCode");
        }
        if (!response.isNull("DestCode")) {
            flightItem.airportArr.code = response.getString("DestCode");
        }
        if (!response.isNull("FHID")) {
            flightItem.code = response.getString("FHID");
        }
        if (!response.isNull("DestName")) {
            flightItem.airportArr.name = response.getString("DestName");
        }
        if (!response.isNull("DestNameRU")) {
            flightItem.airportArr.nameRu = response.getString("DestNameRU");
        }
        if (!response.isNull("DestCity")) {
            flightItem.airportArr.city = response.getString("DestCity");
        }
        if (!response.isNull("DestCityRU")) {
            flightItem.airportArr.cityRu = response.getString("DestCityRU");
        }
        if (!response.isNull("DestWeatherCode")) {
            String weatherCode = response.getString("DestWeatherCode");
            if (!TextUtils.isEmpty(weatherCode)) {
                flightItem.airportArr.weatherCurrentCondition.weatherCode = Integer.parseInt(weatherCode);
            }
        }
        if (!response.isNull("DestWeatherTemper")) {
            String weatherTemper = response.getString("DestWeatherTemper");
            if (!TextUtils.isEmpty(weatherTemper)) {
                flightItem.airportArr.weatherCurrentCondition.tempF = Integer.parseInt(weatherTemper);
            }
        }
        // Each time string is converted by FlightParser.sdfConvert. The four timestamps are
        // independent, so any subset may be set.
        if (!response.isNull("ActualDep")) {
            flightItem.actualDep = FlightParser.sdfConvert(response.getString("ActualDep"));
        }
        if (!response.isNull("ScheduledDep")) {
            flightItem.scheduledDep = FlightParser.sdfConvert(response.getString("ScheduledDep"));
        }
        if (!response.isNull("ActualArr")) {
            flightItem.actualArr = FlightParser.sdfConvert(response.getString("ActualArr"));
        }
        if (!response.isNull("ScheduledArr")) {
            flightItem.scheduledArr = FlightParser.sdfConvert(response.getString("ScheduledArr"));
        }
        // A TotalTime that does not parse is logged, and totalTime keeps its default, without
        // failing the flight.
        if (!response.isNull("TotalTime")) {
            try {
                flightItem.totalTime = Integer.parseInt(response.getString("TotalTime"));
            } catch (Exception e) {
                L.logE("Splash", e.getMessage(), e);
            }
        }
        if (!response.isNull("isShare")) {
            flightItem.isCodeshare = response.getBoolean("isShare");
        }
        if (!response.isNull("isEstimatedDep")) {
            flightItem.isEstimatedDep = response.getBoolean("isEstimatedDep");
        }
        if (!response.isNull("isEstimatedArr")) {
            flightItem.isEstimatedArr = response.getBoolean("isEstimatedArr");
        }
        if (!response.isNull("isActualDep")) {
            flightItem.isActualDep = response.getBoolean("isActualDep");
        }
        if (!response.isNull("isActualArr")) {
            flightItem.isActualArr = response.getBoolean("isActualArr");
        }
        if (!response.isNull("isShort")) {
            flightItem.isShort = response.getBoolean("isShort");
        }
        if (!response.isNull("pushSubscribe")) {
            flightItem.isPushSubscribed = response.getBoolean("pushSubscribe");
        }
        if (!response.isNull("changed")) {
            flightItem.changed = (Integer) response.get("changed");
        }
        if (!response.isNull("FlightNumber"))
            flightItem.flightNumber = String.valueOf(response.getInt("FlightNumber"));
        // The nested object is turned back into text and read into a Jackson tree, because
        // TripItItem is built from a JsonNode. Jackson errors are logged and leave tripitItem
        // unset. A tII value that is not an object makes getJSONObject throw JSONException, which
        // drops the whole flight.
        if (!response.isNull("tII")) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonParser parser = mapper.getFactory().createJsonParser(response.getJSONObject("tII").toString());
                JsonNode rootNode = mapper.readTree(parser);
                TripItItem tpi = new TripItItem(rootNode);
                flightItem.tripitItem = tpi;
            } catch (JsonProcessingException e) {
                L.logE("Splash - porting tripit item", e.getMessage(), e);
            } catch (IOException e) {
                L.logE("Splash - porting tripit item", e.getMessage(), e);
            }
        }
        // Each entry holds a code and a number separated by one space, so "AA 100" gives fCode
        // "AA" and fNumber "100". An entry with no space makes codes[1] throw
        // ArrayIndexOutOfBoundsException, which goes to the outer catch in loadInBackground.
        if (!response.isNull("code_sh")) {
            JSONArray arr = response.getJSONArray("code_sh");
            for (int i = 0; i < arr.length(); i++) {
                String[] codes = arr.getString(i).split(" ");
                FlightItem.Codeshare codeshare = new FlightItem.Codeshare();
                codeshare.fCode = codes[0];
                codeshare.fNumber = codes[1];
                flightItem.codeshares.add(codeshare);
            }
        }

        // The array is positional: observations, ontime, late15, late30, late45, cancelled,
        // diverted, ontimePercent. If it has fewer than eight entries, getInt throws at the first
        // missing index. Fields assigned before that index keep their values, and the exception is
        // swallowed so the flight is still returned.
        try {
            if (!response.isNull("flightStatistics")) {
                JSONArray arr = response.getJSONArray("flightStatistics");
                flightItem.flightStatistic.observations = arr.getInt(0);
                flightItem.flightStatistic.ontime = arr.getInt(1);
                flightItem.flightStatistic.late15 = arr.getInt(2);
                flightItem.flightStatistic.late30 = arr.getInt(3);
                flightItem.flightStatistic.late45 = arr.getInt(4);
                flightItem.flightStatistic.cancelled = arr.getInt(5);
                flightItem.flightStatistic.diverted = arr.getInt(6);
                flightItem.flightStatistic.ontimePercent = arr.getInt(7);
            }
        } catch (JSONException e) {
        }

        // The array is read as lat, lon, altitudeFt, speedMph, then lastObserver as milliseconds,
        // truncated from a double to a long for Date. An existing Position is reused. An empty
        // array leaves flightRecord untouched, and a short array stops partway with the error
        // swallowed.
        try {
            if (!response.isNull("flight_record")) {
                JSONArray arr = response.getJSONArray("flight_record");
                if (arr.length()>0) {
                    if (flightItem.flightRecord==null) {
                        flightItem.flightRecord = new Position();
                    }
                    Position flightRecord=flightItem.flightRecord;
                    flightRecord.lat = arr.getDouble(0);
                    flightRecord.lon = arr.getDouble(1);
                    flightRecord.altitudeFt = arr.getInt(2);
                    flightRecord.speedMph = arr.getInt(3);
                    flightRecord.lastObserver = new Date((long) arr.getDouble(4));
                }
            }
        } catch (JSONException e) {
        }
        return flightItem;
    }


    /**
     * Runs the two ports one after the other, each in its own try, so bad flights JSON does not
     * stop the airports. The preference clearing runs only if nothing unchecked escaped the
     * parsing above it.
     */
    @Override
    public Void loadInBackground() {
        try {
            try {
                // If the top-level text is not a JSON array, the constructor throws JSONException,
                // which the catch below logs while skipping only the flights.
                if (this.flightsJson != null) {
                    JSONArray flightArray = new JSONArray(this.flightsJson);
                    List<FlightItem> fList = new ArrayList<>();

                    for (int i = 0; i < flightArray.length(); ++i) {
                        JSONObject flight = flightArray.getJSONObject(i);

                        // Catching per element keeps one malformed flight from discarding the
                        // others in the array.
                        try {
                            fList.add(this.parseFlight(flight));
                        } catch (JSONException e) {
                            L.logE("Splash - porting fav flights", e.getMessage(), e);
                        }
                    }

                    // The insert is skipped when no flight parsed, including for an empty array
                    // "[]".
                    if (fList.size() > 0) {
                       DBActionsController.insertFlightsToFavourites(fList, true, true);
                    }
                }
            } catch (JSONException e) {
                L.logE("Splash - porting fav flights", e.getMessage(), e);
            }

            try {
                // The same pattern as for flights: a null string skips this part, and a malformed
                // array is logged and skipped.
                if (this.airportsJson != null) {
                    JSONArray airportArray = new JSONArray(this.airportsJson);
                    List<AirportItem> aList = new ArrayList<>();

                    for (int i = 0; i < airportArray.length(); ++i) {
                        JSONObject airport = airportArray.getJSONObject(i);

                        // Only JSONException is caught per airport. parseAirport throws nothing
                        // else from its own code.
                        try {
                            aList.add(this.parseAirport(airport));
                        } catch (JSONException e) {
                            L.logE("Splash - porting fav aiports", e.getMessage(), e);
                        }
                    }

                    // The insert is skipped when no airport parsed.
                    if (aList.size() > 0) {
                        DBActionsController.insertAirportsToFavourites(aList);
                    }
                }
            } catch (JSONException e) {
                L.logE("Splash - porting fav aiports", e.getMessage(), e);
            }

            // Clear the old favourite lists once they have been ported
            this.getContext().getSharedPreferences("fav_lists", Context.MODE_PRIVATE)
                    .edit().putString("fav_flights", null)
                    .putString("fav_airports", null).commit();
        } catch (Exception e) {
            // Unchecked exceptions from parsing or the inserts land here, such as the
            // ClassCastException, NumberFormatException or ArrayIndexOutOfBoundsException noted in
            // parseFlight. They skip everything after the failing point, including the preference
            // clearing, so the stored lists remain. The preferences are still cleared when
            // elements were skipped for JSONException, or when a whole array failed to parse.
            Log.e(TAG, e.getMessage(), e);
        }

        // Void can only be null, and the loader's outcome is observed through the database
        // instead.
        return null;
    }
}
