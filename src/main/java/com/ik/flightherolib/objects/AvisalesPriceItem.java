/*
 * Converts one price entry from a Jackson JSON tree into public fields, through parse(), which
 * fills them and returns this.
 */
package com.ik.flightherolib.objects;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Item for Avisales prices
 *
 */
public class AvisalesPriceItem {
    public static final String TAG = AvisalesPriceItem.class.getName();
    /**
     * "Z" in the expiry pattern expects an RFC 822 offset such as "+0300" after the seconds.
     */
    public static final SimpleDateFormat SDF_ORIGIN_DEST = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SDF_EXPIRES_AT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public boolean showToAffiliates = false;
    public int tripClass = 0;
    public String origin = "";
    public String destination = "";
    public Date departDate = null;
    public Date returnDate = null;
    public int numberOfChanges = 0;
    public double value = 0;
    public Date expiresAt = null;
    public int distance = 0;
    public boolean actual = false;

    /**
     * path() returns a missing node for absent keys, so an absent number becomes 0, an absent
     * boolean becomes false and an absent text field becomes "". A date that fails to parse is
     * logged and leaves that field unchanged, which is null on a new item.
     */
    public AvisalesPriceItem parse(JsonNode node){
        showToAffiliates = node.path("show_to_affiliates").asBoolean();
        tripClass = node.path("trip_class").asInt();
        origin = node.path("origin").asText();
        destination = node.path("destination").asText();
        try {
            departDate = SDF_ORIGIN_DEST.parse(node.path("depart_date").asText());
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        try {
            returnDate = SDF_ORIGIN_DEST.parse(node.path("return_date").asText());
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        numberOfChanges = node.path("number_of_changes").asInt();
        value = node.path("value").asDouble();
        try {
            expiresAt = SDF_EXPIRES_AT.parse(node.path("expires_at").asText());
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        distance = node.path("distance").asInt();
        actual = node.path("actual").asBoolean();
        return this;
    }
}
