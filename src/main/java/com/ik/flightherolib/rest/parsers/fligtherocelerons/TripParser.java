/*
 * Builds a TripItem from trip JSON, given either bare or wrapped in a "trip" field. It reads the
 * header fields and shifts the start and end dates by the device time-zone offset. Each trip_items
 * element then becomes an ItemHolder carrying either a place from PlaceParser or a flight from
 * FlightParser. The flight is also passed to ModelsUtils.updateFlightItemDb. Holders left without
 * an object are dropped.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.ModelsUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TripParser extends JsonParser<TripItem> {

    public FlightParser flightParser;
    public PlaceParser placeParser;

    /**
     * Both child parsers are created once here and reused for every trip item.
     */
    public TripParser() {
        flightParser = new FlightParser();
        placeParser = new PlaceParser();
    }

    public TripItem parseItem(JsonNode jsonNode) {
        TripItem item = new TripItem();
        // Read first because every ItemHolder below copies it as parentTripId.
        item.serverId = jsonNode.path("trip_id").asText();
        if (jsonNode.has("name")) item.name = jsonNode.path("name").asText();
        // One try covers both dates, so a start value that fails to parse also skips reading end.
        try {
            if (jsonNode.has("start")) {
                item.dateStart = AppRest.SDF_PARSE.parse(jsonNode.path("start").asText());
                long time = item.dateStart.getTime();
                // getOffset accounts for daylight saving at that instant. In a UTC+2 zone it adds
                // 7,200,000 ms, moving the stored instant two hours later.
                long timeOffset = Calendar.getInstance().getTimeZone().getOffset(time);
                time += timeOffset;
                item.dateStart.setTime(time);
            }
            if (jsonNode.has("end")) {
                item.dateEnd = AppRest.SDF_PARSE.parse(jsonNode.path("end").asText());
                long time = item.dateEnd.getTime();
                long timeOffset = Calendar.getInstance().getTimeZone().getOffset(time);
                time += timeOffset;
                item.dateEnd.setTime(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (jsonNode.has("trip_type"))
            item.tripType = jsonNode.path("trip_type").asText().equals("null") ? 1 : jsonNode.path("trip_type").asInt();
        if (jsonNode.has("is_confirmed"))
            item.confirmed = jsonNode.path("is_confirmed").asBoolean();
        if (jsonNode.has("trip_items")) {
            List<ItemHolder> placeItemList = new ArrayList<>();
            Iterator<JsonNode> iterator = jsonNode.path("trip_items").elements();
            while (iterator.hasNext()) {
                JsonNode node = iterator.next();
                ItemHolder itemHolder = new ItemHolder();
                itemHolder.parentTripId = item.serverId;
                itemHolder.serverId = node.path("trip_item_id").asText();
                itemHolder.type = node.path("type").asInt();
                itemHolder.position = node.path("position").asInt();
                // Only the literal "null" is skipped; a missing custom_name or notes field is
                // stored as an empty string.
                if (!node.path("custom_name").asText().equals("null"))
                    itemHolder.customName = node.path("custom_name").asText();
                if (node.has("trip_item_type"))
                    itemHolder.tripItemType = node.path("trip_item_type").asInt();
                if (node.has("type_id")) itemHolder.typeId = node.path("type_id").asText();
                if (!node.path("notes").asText().equals("null"))
                    itemHolder.notes = node.path("notes").asText();
                try {
                    // Unlike the trip's start and end, no time-zone offset is added to the item
                    // date.
                    if (node.has("date"))
                        itemHolder.date = AppRest.SDF_PARSE.parse(node.path("date").asText());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A place takes priority. The flight branch runs whenever place is missing or JSON
                // null and flight is not JSON null, even when the flight key is absent.
                if (node.has("place") && !node.path("place").asText().equals("null")) {
                    itemHolder.setObject(placeParser.parseItem(node.path("place")));
                } else if (!node.path("flight").asText().equals("null")) {
                    FlightItem flightItem = flightParser.parse(node.path("flight"));
                    ModelsUtils.updateFlightItemDb(flightItem);
                    itemHolder.setObject(flightItem);
                }
                // A holder is kept only if setObject left it with a non-null object.
                if (itemHolder.getObject() != null)
                    placeItemList.add(itemHolder);
            }
            // Places are set only when trip_items is present; otherwise setPlaces is not called.
            item.setPlaces(placeItemList);
        }
        return item;
    }

    @Override
    public TripItem parse(JsonNode jsonNode) {
        if (jsonNode.has("trip")) {
            JsonNode trip = jsonNode.path("trip");
            return parseItem(trip);
        } else {
            return parseItem(jsonNode);
        }
    }
}
