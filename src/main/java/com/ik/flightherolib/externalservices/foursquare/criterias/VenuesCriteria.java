/*
 * A mutable set of venue search criteria with defaults: no location, an empty query, a quantity of
 * 10, a radius of 1000, the CHECKIN intent and an empty category list. Each intent constant
 * carries its lowercase string value.
 */
package com.ik.flightherolib.externalservices.foursquare.criterias;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * What a venue search asks for: around which point, how far, how many, matching which text and
 * categories.
 */
public class VenuesCriteria {

    public enum VenuesCriteriaIntent {
        CHECKIN("checkin"), BROWSE("browse"), GLOBAL("global"), MATCH("match");

        /**
         * The lowercase string form of the constant, such as "browse" for BROWSE.
         */
        public final String value;

        VenuesCriteriaIntent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Null until set; this class supplies no default point.
     */
    public Location location;
    public String query = "";
    public int quantity = 10;
    public int radius = 1000;
    public VenuesCriteriaIntent intent = VenuesCriteriaIntent.CHECKIN;
    /**
     * There is no setter; callers add categories to the list that getCategories returns.
     */
    public List<String> categories = new ArrayList<String>();

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public VenuesCriteriaIntent getIntent() {
        return intent;
    }

    public void setIntent(VenuesCriteriaIntent intent) {
        this.intent = intent;
    }

    public List<String> getCategories() {
        return categories;
    }
}
