/*
 * Builds an AirportItem from an airport JSON node by copying its IATA code, ICAO code and time
 * zone name; each field becomes an empty string when it is missing, empty or the text "null". A
 * null node yields an AirportItem with none of these set.
 */
package com.ik.flightherolib.rest.parsers.flightradar;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.AirportItem;

public class AirportParser extends JsonParser<AirportItem> {

    @Override
    public AirportItem parse(JsonNode json) {
        AirportItem result = new AirportItem();
        if (json != null) {
            String iataCode = json.
                    path(Keys.CODE).
                    path(Keys.IATA).
                    asText();
            String icaoCode = json.
                    path(Keys.CODE).
                    path(Keys.ICAO).
                    asText();
            String timeZone = json.
                    path(Keys.TIMEZONE).
                    path(Keys.NAME).
                    asText();
            // path().asText() gives "" for a missing key and "null" for a JSON null, so the two
            // checks fold both cases into an empty string.
            result.code = (TextUtils.isEmpty(iataCode) || iataCode.equalsIgnoreCase("null") ? "" : iataCode);
            result.codeICAO = (TextUtils.isEmpty(icaoCode) || icaoCode.equalsIgnoreCase("null") ? "" : icaoCode);
            result.timeZone = (TextUtils.isEmpty(timeZone) || timeZone.equalsIgnoreCase("null") ? "" : timeZone);
        }

        return result;
    }

}
