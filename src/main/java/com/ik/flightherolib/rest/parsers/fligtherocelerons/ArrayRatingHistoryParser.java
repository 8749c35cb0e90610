/*
 * Turns the history array of a rating response into HistoryRatingItem entries, one per element and
 * in array order. The type string of each element sets the item type and decides how
 * confirmed_description becomes the display description. Comments get a localized kind label plus
 * the text, friend descriptions have their underscores turned into spaces, and photo, flight and
 * trip descriptions are copied unchanged. Experience and a creation time shifted to local wall
 * time are read for every element.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.HistoryRatingItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ArrayRatingHistoryParser extends JsonParser<List<HistoryRatingItem>> {


    @Override
    public List<HistoryRatingItem> parse(JsonNode node) {
        List<HistoryRatingItem> items = new ArrayList<>();

        if (node.has("history")) {
            Iterator<JsonNode> arrIt = node.path("history").elements();
            while (arrIt.hasNext()) {
                JsonNode elem = arrIt.next();
                HistoryRatingItem historyItem = new HistoryRatingItem();

                String type = elem.path("type").asText();
                // An unknown type string matches no case. The item then keeps its default type and
                // gets no description, but it is still added with its experience and date.
                switch (type) {
                    case "comment":
                        historyItem.type = HistoryRatingItem.COMMENT;
                        // hasNonNull skips both a missing key and a JSON null, which has alone
                        // would let through.
                        if (elem.hasNonNull("confirmed_description")) {
                            String description = elem.path("confirmed_description").asText();
                            if (!TextUtils.isEmpty(description)) {
                                // format: "<kind>_<text>", kind 1 = airline, 2 = airport, 3 = flight
                                String[] descArr = description.split("_");
                                // Needs at least one underscore, and a description without one
                                // stays unset. Parts after the second are ignored: for example,
                                // "1_a_b" splits into three parts and yields the airline label
                                // followed by " a".
                                if (descArr.length > 1) {
                                    try {
                                        int confirmType = Integer.parseInt(descArr[0]);
                                        // A kind other than 1, 2 or 3 sets no label before the
                                        // text is appended below.
                                        switch (confirmType) {
                                            case 1:
                                                historyItem.description = LocaleController.getAirlineLocale();
                                                break;
                                            case 2:
                                                historyItem.description = LocaleController.getAirportLocale();
                                                break;
                                            case 3:
                                                historyItem.description = LocaleController.getFlightLocale();
                                                break;
                                        }

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // For example, "2_North" becomes the airport label, a space,
                                    // then "North".
                                    historyItem.description += " " + descArr[1];
                                }
                            }
                        }
                        break;
                    case "friend":
                        historyItem.type = HistoryRatingItem.FRIEND;
                        if (elem.hasNonNull("confirmed_description")) {
                            // Every underscore becomes a space, so "first_last" reads "first
                            // last".
                            historyItem.description = elem.path("confirmed_description").asText().replaceAll("_", " ");
                        }
                        break;
                    case "photo":
                        historyItem.type = HistoryRatingItem.PHOTO;
                        if (elem.hasNonNull("confirmed_description")) {
                            historyItem.description = elem.path("confirmed_description").asText();
                        }
                        break;
                    case "flight":
                        historyItem.type = HistoryRatingItem.FLIGHT;
                        if (elem.hasNonNull("confirmed_description")) {
                            historyItem.description = elem.path("confirmed_description").asText();
                        }
                        break;
                    case "trip":
                        historyItem.type = HistoryRatingItem.TRIP;
                        if (elem.hasNonNull("confirmed_description")) {
                            historyItem.description = elem.path("confirmed_description").asText();
                        }
                        break;
                }
                // asInt gives 0 when experience is missing or not a number.
                historyItem.experience = elem.path("experience").asInt();
                if (elem.has("created")) {
                    try {
                        historyItem.createdAt = AppRest.SDF_PARSE.parse(elem.path("created").asText());
                        // Shifts the parsed time by the local zone offset at that instant; for
                        // example, 00:30 UTC under UTC+5 becomes 05:30 UTC. A malformed date is
                        // only logged and leaves createdAt unset.
                        long offset = Calendar.getInstance().getTimeZone().getOffset(historyItem.createdAt.getTime());
                        long newTime = historyItem.createdAt.getTime() + offset;
                        historyItem.createdAt.setTime(newTime);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                items.add(historyItem);
            }
        }
        return items;
    }
}
