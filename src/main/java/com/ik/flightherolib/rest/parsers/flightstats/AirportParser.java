/*
 * Builds one AirportItem from the response's airport object. Name and city are copied into both
 * the plain and the Ru fields. The country is looked up in the database by country code, and the
 * feed's countryName is used only when the lookup leaves both country fields empty.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;

public class AirportParser extends JsonParser<AirportItem> {

    @Override
    public AirportItem parse(JsonNode reader) {

        AirportItem item = new AirportItem();
        JsonNode airports = reader.path("airport");
        // Missing fields read as empty text or 0 through path().
        item.name = item.nameRu = airports.path("name").asText();
        item.city = item.cityRu = airports.path("city").asText();
        item.countryCode = airports.path("countryCode").asText();
        String countryName = airports.path("countryName").asText();
        item.timeZoneOffset = airports.path("utcOffsetHours").asInt();
        item.elevation = airports.path("elevationFeet").asInt();
        item.classification = airports.path("classification").asInt();
        item.point = new LatLng(airports.path("latitude").asDouble(), airports.path("longitude").asDouble());

        DBConnector.getCountry(item, item.countryCode);
        // The feed's country name is used only if neither country field holds a value after the
        // lookup.
        if (TextUtils.isEmpty(item.country) && TextUtils.isEmpty(item.countryRu)) {
            item.countryRu = item.country = countryName;
        }

        return item;
    }

}
