/*
 * Builds a PlaceItem from JSON that may use either of two key sets for coordinates and address.
 * parse unwraps the "place" field and hands it to parseItem. parseItem maps the text "null" to ""
 * for name, types, address and city. Later keys overwrite earlier ones, so the order of the reads
 * decides which value wins.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.PlaceItem;

public class PlaceParser extends JsonParser<PlaceItem> {

    @Override
    public PlaceItem parse(JsonNode result) {

        return parseItem(result.path(Keys.PLACE));
    }

    public PlaceItem parseItem(JsonNode item) {
        PlaceItem place = new PlaceItem();
        // serverId and googleId are not filtered, so a JSON null stays as "null" and a missing key
        // gives "".
        place.serverId = item.path(Keys.PLACE_ID).asText();
        place.googleId = item.path(Keys.GOOGLE_ID).asText();
        place.name = item.path(Keys.NAME).asText().equals("null") ? "" : item.path(Keys.NAME).asText();
        if (item.has(Keys.LATITUDE)) place.latitude = item.path(Keys.LATITUDE).asDouble();
        if (item.has(Keys.LONGITUDE)) place.longitude = item.path(Keys.LONGITUDE).asDouble();
        if (item.has(Keys.TYPES)) {
            place.setTypes(item.path(Keys.TYPES).asText().equals("null") ? "" : item.path(Keys.TYPES).asText());
        }
        if (item.has(Keys.ADDRESS)) {
            place.address = item.path(Keys.ADDRESS).asText().equals("null") ? "" : item.path(Keys.ADDRESS).asText();
        }
        if (item.has(Keys.ICON)) place.icon = item.path(Keys.ICON).asText();
        if (item.has(Keys.CITY))
            place.city = item.path(Keys.CITY).asText().equals("null") ? "" : item.path(Keys.CITY).asText();
        // Read after LATITUDE and LONGITUDE, so when both pairs are present, lat and lng win.
        if (item.has(Keys.LAT)) place.latitude = item.path(Keys.LAT).asDouble();
        if (item.has(Keys.LNG)) place.longitude = item.path(Keys.LNG).asDouble();
        // rating is kept as text, so a numeric rating such as 4.5 becomes "4.5".
        if (item.has(Keys.RATING)) place.rating = item.path(Keys.RATING).asText();
        // Read after "address", so formatted_address replaces it when present, even with "".
        if (item.has(Keys.FORMATTED_ADDRESS))
            place.address = item.path(Keys.FORMATTED_ADDRESS).asText().equals("null") ? "" : item.path(Keys.FORMATTED_ADDRESS).asText();
        return place;
    }

}
