/*
 * One photo record read from JSON by parse: id, creation time, size, URL prefix and suffix,
 * visibility, plus nested User and Checkin objects built from their own sub-nodes.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoItem {

    public String photoId;
    public String prefix;
    public String suffix;
    public int width;
    public int height;
    public long createdAt;
    public User user;
    public Checkin checkin;
    public String visibility;

    public Checkin getCheckin() {
        return checkin;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the value read from the JSON id key, which is stored in photoId.
     */
    public String getId() {
        return photoId;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public User getUser() {
        return user;
    }

    public String getVisibility() {
        return visibility;
    }

    public int getWidth() {
        return width;
    }

    public PhotoItem parse(JsonNode node) {
        photoId = node.path("id").asText();
        // createdAt is read as a long; absent keys give 0 here and for height and width.
        createdAt = node.path("createdAt").asLong();
        height = node.path("height").asInt();
        width = node.path("width").asInt();
        prefix = node.path("prefix").asText();
        suffix = node.path("suffix").asText();
        // A User is always created here, so for an absent user node it still exists, with empty
        // strings and an id of 0.
        user = new User().parse(node.path("user"));
        checkin = new Checkin().parse(node.path("checkin"));
        visibility = node.path("visibility").asText();
        return this;
    }
}
