/*
 * One badge entry with a name, an unlock message and an Image, built by parse from a JSON node.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Items {
    public String name;
    public String unlockMessage;
    public Image image;

    public Image getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUnlockMessage() {
        return unlockMessage;
    }

    public Items parse(JsonNode node) {
        name = node.path("name").asText();
        unlockMessage = node.path("unlockMessage").asText();
        // A new Image is always created, so getImage is non-null after parse even when the image
        // key is absent; its getUrl then returns null because its size list is empty.
        image = new Image();
        image.parse(node.path("image"));
        return this;
    }
}
