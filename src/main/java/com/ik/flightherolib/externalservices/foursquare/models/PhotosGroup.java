/*
 * One named, typed group of photos with a count and a PhotoItem list, filled by parse; Photos
 * builds one of these for each element of its groups array.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotosGroup {

    public String name;
    public int count;
    public String type;
    public ArrayList<PhotoItem> items;


    public int getCount() {
        return count;
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The items list is rebuilt on each call and is empty when the node has no items; count is
     * taken from the JSON and is not checked against the list size.
     */
    public PhotosGroup parse(JsonNode node) {
        count = node.path("count").asInt();
        type = node.path("type").asText();

        Iterator<JsonNode> json = node.path("items").iterator();
        items = new ArrayList<>();
        while (json.hasNext()) {
            JsonNode child = json.next();
            PhotoItem s = new PhotoItem();
            s.parse(child);
            items.add(s);
        }

        name = node.path("name").asText();

        return this;
    }
}
