/*
 * Wraps a single rendered time string, read by parse from the renderedTime key or set directly;
 * Hours builds one per element of its timeframes array.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Timeframe {
    public String renderedTime;

    public String getRenderedTime() {
        return renderedTime;
    }

    public Timeframe parse(JsonNode node) {
        renderedTime = node.path("renderedTime").asText();
        return this;
    }

    public void setRenderedTime(String renderedTime) {
        this.renderedTime = renderedTime;
    }
}
