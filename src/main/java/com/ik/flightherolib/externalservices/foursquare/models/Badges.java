/*
 * Holds a badge list read from a JSON node: parse stores the count and builds one Items per
 * element of the items array, and each Items parses its own sub-node.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Badges {
    public int count;
    public ArrayList<Items> items;

    public int getCount() {
        return count;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    /**
     * Each call replaces items with a fresh list. A missing items node gives an empty list rather
     * than null, and a missing count reads as 0.
     */
    public Badges parse(JsonNode node) {
        count = node.path("count").asInt();
        Iterator<JsonNode> json = node.path("items").iterator();
        items = new ArrayList<>();
        while (json.hasNext()) {
            JsonNode child = json.next();
            Items s = new Items();
            s.parse(child);
            items.add(s);
        }
        return this;
    }
}
