/*
 * Holds a check-in read from a Jackson tree by parse, which also builds the nested venue, badges
 * and score through their own parse methods.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A check-in ("response.checkin" of /checkins/add), with the badges it unlocked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Checkin {
    public String id;
    public long createdAt;
    public String type;
    public String shout;
    public boolean isPrivate;
    public VenueShort venue;
    public Badges badges;
    public Score score;

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    public String getShout() {
        return shout;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public VenueShort getVenue() {
        return venue;
    }

    /**
     * Null when the reply listed no badges.
     */
    public Badges getBadges() {
        return badges;
    }

    public Score getScore() {
        return score;
    }

    /**
     * Scalars of missing keys fall back to empty text, 0 or false. The reply key "private" is
     * stored in isPrivate.
     */
    public Checkin parse(JsonNode node) {
        id = node.path("id").asText();
        createdAt = node.path("createdAt").asLong();
        type = node.path("type").asText();
        shout = node.path("shout").asText();
        isPrivate = node.path("private").asBoolean();
        // Each nested object is built only when its key is present, so venue and score, like
        // badges, are null when the reply omits them.
        venue = node.has("venue") ? new VenueShort().parse(node.path("venue")) : null;
        badges = node.has("badges") ? new Badges().parse(node.path("badges")) : null;
        score = node.has("score") ? new Score().parse(node.path("score")) : null;
        return this;
    }
}
