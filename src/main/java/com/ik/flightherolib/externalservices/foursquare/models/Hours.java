/*
 * Models opening hours: parse reads a status text, an open flag and a list of Timeframe entries,
 * each Timeframe parsing its own array element. The setters let callers build or override the same
 * three fields directly.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Hours {
    public boolean open;
    public String status;
    public List<Timeframe> timeframes;

    public String getStatus() {
        return status;
    }

    public List<Timeframe> getTimeframes() {
        return timeframes;
    }

    public boolean isOpen() {
        return open;
    }

    public Hours parse(JsonNode node) {
        status = node.path("status").asText();
        // The JSON key is isOpen while the field is open, so the key string here must match the
        // JSON, not the field name.
        open = node.path("isOpen").asBoolean();
        // Each call discards earlier timeframes; with no timeframes node the list is empty, not
        // null.
        Iterator<JsonNode> json = node.path("timeframes").iterator();
        timeframes = new ArrayList<>();
        while (json.hasNext()) {
            JsonNode child = json.next();
            Timeframe timeframe = new Timeframe();
            timeframe.parse(child);
            timeframes.add(timeframe);
        }
        return this;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeframes(List<Timeframe> timeframes) {
        this.timeframes = timeframes;
    }
}
