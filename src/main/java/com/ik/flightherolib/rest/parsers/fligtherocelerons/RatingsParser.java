/*
 * Turns a ratings response into a map that always holds the keys "airports", "airlines" and
 * "flights", each mapped to a list of RatingItem. parse calls parseRatings once per key.
 * parseRatings walks the JSON array under that key and reads the rating counters, the coefficient
 * and an optional last_created date. It then resolves each entry's code through DBConnector
 * lookups into an airport, an airline or a FlightItem built from a call sign. Entries whose code
 * is empty or the literal "null", and flight codes that fail the pattern, are dropped.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.RatingItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatingsParser extends JsonParser<Map<String, List<RatingItem>>> {

    /**
     * Matches a whole call sign of 3 to 7 characters: two or three letters, then one to four
     * letters or digits. For example, "AAL123" matches and "A1" does not. Because any match has at
     * least three characters, the substring(0, 3) calls below cannot go out of range.
     */
    public static final Pattern flightCodePattern = Pattern.compile("[a-zA-Z]{2,3}[a-zA-Z0-9]{1,4}", Pattern.CASE_INSENSITIVE);

    /**
     * The key both selects the JSON array and decides which kind of item is built. An absent key
     * returns an empty list. A key other than the three handled ones iterates but adds nothing.
     */
    public final List<RatingItem> parseRatings(JsonNode jsonNode, String key) {
        List<RatingItem> list = new ArrayList<>();
        if (jsonNode.has(key)) {
            Iterator<JsonNode> iterator = jsonNode.path(key).elements();
            while (iterator.hasNext()) {
                JsonNode node = iterator.next();

                String code = node.path("code").asText();
                int positiveCount = node.path("positive_rating_counter").asInt();
                int negativeCount = node.path("negative_rating_counter").asInt();
                int coefficient = node.path("coefficient").asInt();
                Date lastCreated = null;
                try {
                    // Jackson renders a JSON null as the text "null", so that case is skipped. A
                    // missing field gives an empty string instead, which fails to parse; the
                    // exception is printed and lastCreated stays null.
                    if (!node.path("last_created").asText().equals("null")) {
                        lastCreated = AppRest.SDF_PARSE.parse(node.path("last_created").asText());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (key.equals("airports")) {
                    if (!TextUtils.isEmpty(code) && !code.equals("null")) {
                        AirportItem airport = DBConnector.getAirport(code);
                        list.add(new RatingItem(airport, positiveCount, negativeCount, coefficient, lastCreated));
                    }
                } else if (key.equals("airlines")) {
                    if (!TextUtils.isEmpty(code) && !code.equals("null")) {
                        AirlineItem airline = DBConnector.getAirline(code);
                        list.add(new RatingItem(airline, positiveCount, negativeCount, coefficient, lastCreated));
                    }
                } else if (key.equals("flights")) {
                    // Flights are identified by flight_unique_code, not by the "code" field used
                    // for airports and airlines.
                    String callSign = node.path("flight_unique_code").asText();
                    if (!TextUtils.isEmpty(callSign) && !callSign.equals("null")) {
                        Matcher matcher = flightCodePattern.matcher(callSign);

                        if (matcher.matches()) {
                            FlightItem flightItem = new FlightItem();

                            // The first three characters are looked up as an ICAO airline
                            // designator. For "AAL123" the prefix is "AAL" and the flight number
                            // is "123". If the lookup returns null, the item keeps only the call
                            // sign.
                            AirlineItem airlineItem = DBConnector.getAirlineICAO(callSign.substring(0, 3));
                            if (airlineItem != null) {
                                flightItem.airline = airlineItem;
                                flightItem.flightNumber = callSign.substring(3);
                            }
                            flightItem.callsign = callSign;
                            list.add(new RatingItem(flightItem, positiveCount, negativeCount, coefficient, lastCreated));
                        }
                    }
                }

            }
        }
        return list;
    }

    @Override
    public Map<String, List<RatingItem>> parse(JsonNode jsonNode) {
        Map<String, List<RatingItem>> map = new HashMap<>();
        // Each key is put even when its list is empty, so callers can read any of the three
        // without a null check.
        map.put("airports", parseRatings(jsonNode, "airports"));
        map.put("airlines", parseRatings(jsonNode, "airlines"));
        map.put("flights", parseRatings(jsonNode, "flights"));
        return map;
    }
}
