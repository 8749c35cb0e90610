/*
 * Maps user JSON, bare or wrapped in a "user" field, onto a UserItem. Each text field that is
 * present is copied, with the literal "null" turned into an empty string. Absent fields are left
 * as the new UserItem has them. The show_* privacy flags are inverted: a value of 0 becomes true.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;

public class UserItemParser extends JsonParser<UserItem> {

    public UserItem parseItem(JsonNode jsonNode) {
        UserItem item = new UserItem();
        // Read without a presence check: a missing field gives "", and a JSON null gives "null"
        // here, since no conversion is applied.
        item.user_id = jsonNode.path("user_id").asText();
        if (jsonNode.has("name"))
            item.name = (jsonNode.path("name").asText().equals("null")) ? "" : jsonNode.path("name").asText();
        if (jsonNode.has("surname"))
            item.surname = (jsonNode.path("surname").asText().equals("null")) ? "" : jsonNode.path("surname").asText();
        if (jsonNode.has("nickname"))
            item.nickName = (jsonNode.path("nickname").asText().equals("null")) ? "" : jsonNode.path("nickname").asText();
        if (jsonNode.has("avatar"))
            item.setPhoto((jsonNode.path("avatar").asText().equals("null")) ? "" : jsonNode.path("avatar").asText());
        if (jsonNode.has("created_at")) {
            try {
                // No time-zone offset is applied here, unlike the trip and Wi-Fi dates. A parse
                // failure is printed and leaves created unchanged.
                item.created = AppRest.SDF_PARSE.parse(jsonNode.path("created_at").asText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (jsonNode.has("email"))
            item.email = (jsonNode.path("email").asText().equals("null")) ? "" : jsonNode.path("email").asText();
        if (jsonNode.has("fb_id"))
            item.fbId = (jsonNode.path("fb_id").asText().equals("null")) ? "" : jsonNode.path("fb_id").asText();
        if (jsonNode.has("tw_id"))
            item.twId = (jsonNode.path("tw_id").asText().equals("null")) ? "" : jsonNode.path("tw_id").asText();
        if (jsonNode.has("google_id"))
            item.googleId = (jsonNode.path("google_id").asText().equals("null")) ? "" : jsonNode.path("google_id").asText();
        if (jsonNode.has("tripit_id"))
            item.tripitId = (jsonNode.path("tripit_id").asText().equals("null")) ? "" : jsonNode.path("tripit_id").asText();
        if (jsonNode.has("foursquare_id"))
            item.fsqId = (jsonNode.path("foursquare_id").asText().equals("null")) ? "" : jsonNode.path("foursquare_id").asText();
        if (jsonNode.has("show_statistics"))
            item.showStat = (jsonNode.path("show_statistics").asInt() == 0);
        if (jsonNode.has("show_friends"))
            item.showFriends = (jsonNode.path("show_friends").asInt() == 0);
        if (jsonNode.has("show_activities"))
            item.showActivity = (jsonNode.path("show_activities").asInt() == 0);
        if (jsonNode.has("show_photos"))
            item.showPhotos = (jsonNode.path("show_photos").asInt() == 0);
        if (jsonNode.has("settings"))
            item.userSettings = (jsonNode.path("settings").asText().equals("null")) ? "" : jsonNode.path("settings").asText();
        // Read unconditionally; a missing counter_comments yields 0.
        item.commentsCount = jsonNode.path("counter_comments").asInt();
        return item;
    }

    @Override
    public UserItem parse(JsonNode jsonNode) {
        if (jsonNode.has("user")) {
            return parseItem(jsonNode.path("user"));
        } else {
            return parseItem(jsonNode);
        }
    }
}
