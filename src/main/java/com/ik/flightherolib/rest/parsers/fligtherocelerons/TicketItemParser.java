/*
 * Builds a PhotoItem for a ticket photo to be loaded from the internet. It tries to attach a
 * FlightItem in three stages: a favorites lookup by flight_id, then by flight_unique_code, then a
 * fallback built from the call sign through an airline ICAO lookup. item.code ends up holding the
 * display name of whichever stage succeeded. The photo's file name is finally taken from the last
 * path segment.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.PhotoItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketItemParser extends JsonParser<PhotoItem> {

    /**
     * Same call-sign pattern as in RatingsParser: 3 to 7 characters, starting with two or three
     * letters.
     */
    public static final Pattern flightCodePattern = Pattern.compile("[a-zA-Z]{2,3}[a-zA-Z0-9]{1,4}", Pattern.CASE_INSENSITIVE);

    @Override
    public PhotoItem parse(JsonNode jsonNode) {
        PhotoItem item = new PhotoItem();
        item.mode = PhotoItem.IMAGE_LOAD_MODE_INTERNET;
        item.id = jsonNode.path("ticket_id").asInt();
        item.pathToPhoto = jsonNode.path("photo").asText();
        if (jsonNode.hasNonNull("flight_id")) {
            // The raw flight_id stays as the code unless a favorite with that id is found.
            item.code = jsonNode.path("flight_id").asText();
            FlightItem flightItem = StorageHelper.getInstance().getFlightsFavorites().selectByFlightId(item.code);
            if (flightItem != null) {
                item.code = flightItem.getSpaceFlightNameIata();
                item.flightItem = flightItem;
            }
        }
        String code = "";
        if (jsonNode.hasNonNull("flight_unique_code")) {
            code = jsonNode.path("flight_unique_code").asText();
            if (!TextUtils.isEmpty(code)) {
                FlightItem flightItem = StorageHelper.getInstance().getFlightsFavorites().selectByFlightUniqueCode(code);
                if (flightItem != null) {
                    // A unique-code match replaces any flight found by flight_id, but keeps the
                    // code already set by that earlier match.
                    if (item.flightItem == null) item.code = flightItem.getSpaceFlightNameIata();
                    item.flightItem = flightItem;
                }
            }
        }
        String flightNumber = "";
        AirlineItem airlineItem = null;
        // The call sign is used only when neither favorites lookup found a flight. For example,
        // "AAL123" resolves airline "AAL", and the code becomes that airline's code, a space and
        // "123".
        if (item.flightItem == null && jsonNode.hasNonNull("callsign")) {
            String callSign = jsonNode.path("callsign").asText();
            Matcher matcher = flightCodePattern.matcher(callSign);
            if (matcher.matches()) {
                airlineItem = DBConnector.getAirlineICAO(callSign.substring(0, 3));
                if (airlineItem != null) {
                    flightNumber = callSign.substring(3);
                    item.code = airlineItem.code + " " + flightNumber;
                }
            }
        }
        // A flight is synthesized only when flight_unique_code was also non-empty, because that
        // value becomes its code. Otherwise the item carries just the text code.
        if (item.flightItem == null && airlineItem != null && !TextUtils.isEmpty(flightNumber) && !TextUtils.isEmpty(code)) {
            item.flightItem = new FlightItem();
            item.flightItem.airline = airlineItem;
            item.flightItem.code = code;
            item.flightItem.flightNumber = flightNumber;
        }
        // For "a/b/c.jpg" the name becomes "c.jpg", and a path with no slash is used whole. A path
        // of only "/" splits into an empty array, so the length check leaves name unset.
        String[] split = item.pathToPhoto.split("/");
        if (split.length > 0) {
            item.name = split[split.length - 1];
        }

        return item;
    }

}
