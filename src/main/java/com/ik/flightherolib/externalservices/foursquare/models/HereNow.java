/*
 * Serializable snapshot of a count, a summary text and a marked flag, read from a JSON node by
 * parse.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HereNow implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    public static final long serialVersionUID = -2307624173279738888L;

    public boolean marked;
    public int count;
    public String summary;

    public int getCount() {
        return count;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Absent keys give 0, an empty summary and false.
     */
    public HereNow parse(JsonNode node) {
        count = node.path("count").asInt();
        summary = node.path("summary").asText();
        marked = node.path("marked").asBoolean();
        return this;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
