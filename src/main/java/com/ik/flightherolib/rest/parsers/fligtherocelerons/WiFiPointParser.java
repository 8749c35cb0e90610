/*
 * Builds a WiFiPoint from JSON with optional SSID, airport code and MAC address. Passwords come
 * either from a single "password" field, credited to the current GlobalUser, or from a "passwords"
 * array whose entries carry their own user_id. When both are present, the single field wins. The
 * created and updated dates are shifted by the device time-zone offset.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;

public class WiFiPointParser extends JsonParser<WiFiPoint> {

    @Override
    public WiFiPoint parse(JsonNode jsonNode) {
        WiFiPoint item = new WiFiPoint();
        // Read first because every password below copies it as pointId.
        item.serverId = jsonNode.path("wifi_point_id").asText();
        if (jsonNode.has("ssid")) item.SSID = jsonNode.path("ssid").asText();
        if (jsonNode.has("airport_code")) item.airportCode = jsonNode.path("airport_code").asText();
        if (jsonNode.has("mac_address")) item.macAddress = jsonNode.path("mac_address").asText();
        if (jsonNode.has("password")) {
            WiFiPoint.WiFiPassword password = new WiFiPoint.WiFiPassword();
            password.password = jsonNode.path("password").asText();
            // The single-password form has no user_id of its own, so it is credited to the
            // signed-in user's id.
            password.userId = GlobalUser.getInstance().getUserItem().user_id;
            password.pointId = item.serverId;
            if (jsonNode.has("actual_index")) password.actualIndex = jsonNode.path("actual_index").asInt();
            if (jsonNode.has("cipher_type")) password.cipherType = jsonNode.path("cipher_type").asInt();
            item.passwordList.add(password);
        } else if (jsonNode.has("passwords")) {
            Iterator<JsonNode> iterator = jsonNode.path("passwords").elements();
            while (iterator.hasNext()) {
                JsonNode node = iterator.next();
                WiFiPoint.WiFiPassword password = new WiFiPoint.WiFiPassword();
                password.password = node.path("password").asText();
                password.pointId = item.serverId;
                if (node.has("actual_index")) password.actualIndex = node.path("actual_index").asInt();
                // When user_id is missing, the password's userId keeps whatever WiFiPassword
                // starts with.
                if (node.has("user_id")) password.userId = node.path("user_id").asText();
                if (node.has("cipher_type")) password.cipherType = node.path("cipher_type").asInt();
                item.passwordList.add(password);
            }
        }
        if (jsonNode.has("created")) {
            try {
                item.createdDate = AppRest.SDF_PARSE.parse(jsonNode.path("created").asText());
                long time = item.createdDate.getTime();
                // This adds the zone offset at that instant; for example, UTC−5 subtracts
                // 18,000,000 ms.
                long timeOffset = Calendar.getInstance().getTimeZone().getOffset(time);
                time += timeOffset;
                item.createdDate.setTime(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (jsonNode.has("updated")) {
            try {
                // The literal "null" becomes a null date and skips the offset shift. A parse
                // failure leaves updatedDate at its previous value.
                item.updatedDate = (jsonNode.path("updated").asText().equals("null")) ? null
                        : AppRest.SDF_PARSE.parse(jsonNode.path("updated").asText());
                if (item.updatedDate != null) {
                    long time = item.updatedDate.getTime();
                    long timeOffset = Calendar.getInstance().getTimeZone().getOffset(time);
                    time += timeOffset;
                    item.updatedDate.setTime(time);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

}
