/*
 * Describes an image as a URL prefix, a name and its available sizes; parse fills these from JSON
 * and getUrl joins them into one address.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {
    public String prefix;
    public String name;
    public ArrayList<Integer> sizes;

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public ArrayList<Integer> getSizes() {
        return sizes;
    }

    /**
     * Builds prefix + first size + name, e.g. prefix "p/", sizes [32, 64] and name "/a.png" give
     * "p/32/a.png". It returns null before parse has run or when no sizes were listed.
     */
    public String getUrl() {
        if(sizes == null) return null;
        if( sizes.size()>0) return prefix+String.valueOf(sizes.get(0))+name;
        else return null;
    }

    public Image parse(JsonNode node) {
        prefix = node.path("prefix").asText();
        // Sizes keep their JSON order, and non-numeric entries become 0 through asInt.
        Iterator<JsonNode> json = node.path("sizes").iterator();
        sizes = new ArrayList<>();
        while (json.hasNext()) {
            JsonNode child = json.next();
            sizes.add(child.asInt());
        }
        name = node.path("name").asText();
        return this;
    }
}
