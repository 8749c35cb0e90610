/*
 * Gathers WiFi points from a response that may carry them under "wifi_points", "wifi_point" or
 * both. Each element is handed to the shared WiFiPointParser, and the results are joined in one
 * list, plural key first.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.WiFiPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayWiFiPointParser extends JsonParser<List<WiFiPoint>> {

    public WiFiPointParser wiFiPointParser = new WiFiPointParser();

    @Override
    public List<WiFiPoint> parse(JsonNode result) {
        List<WiFiPoint> wiFiPoints = new ArrayList<>();

        // Both keys are checked on their own, so their points are added together. If neither key
        // is present the list is empty, never null.
        if (result.has(Keys.WIFI_POINTS)) {
            // Jackson's elements() yields the items of an array. For a plain value node it yields
            // nothing, so no point is added.
            Iterator<JsonNode> it = result.path(Keys.WIFI_POINTS).elements();
            while (it.hasNext()) {
                JsonNode item = it.next();
                wiFiPoints.add(wiFiPointParser.parse(item));
            }
        }
        if (result.has(Keys.WIFI_POINT)) {
            Iterator<JsonNode> it = result.path(Keys.WIFI_POINT).elements();
            while (it.hasNext()) {
                JsonNode item = it.next();
                wiFiPoints.add(wiFiPointParser.parse(item));
            }
        }

        return wiFiPoints;
    }

}
