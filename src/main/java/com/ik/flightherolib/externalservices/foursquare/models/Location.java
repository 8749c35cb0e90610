/*
 * Holds a place's address parts, coordinates and distance, read from JSON by parse;
 * getGeneralAddress joins the non-empty parts into one display line.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

public class Location {
    public double distance;
    public String address;
    public String crossStreet;
    public double lat;
    public double lng;
    public String city;
    public String state;
    public String postalCode;
    public String country;
    public String cc;

    public String getAddress() {
        return address;
    }

    public String getCc() {
        return cc;
    }


    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Appends cross street, city, state and postal code in that order, each with its own
     * separator, and skips empty ones; address and country are not used. E.g. city "Springfield",
     * state "IL" and postal code "62701" give "Springfield, IL 62701".
     */
    public String getGeneralAddress() {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(crossStreet)) {
            buffer.append(crossStreet);
            buffer.append(", ");
        }
        if (!TextUtils.isEmpty(city)) {
            buffer.append(city);
            buffer.append(", ");
        }
        if (!TextUtils.isEmpty(state)) {
            buffer.append(state);
            buffer.append(" ");
        }
        if (!TextUtils.isEmpty(postalCode)) {
            buffer.append(postalCode);
        }
        String s = buffer.toString();

        // Trims the separator left by the last present part: a city alone gives "Springfield, "
        // and becomes "Springfield", and a state alone gives "IL " and becomes "IL" through the
        // next check.
        if (s.endsWith(", ")) {
            s = s.substring(0, s.length() - 2);
        }
        if (s.endsWith(" ")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.startsWith(", ")) {
            s = s.substring(1, s.length());
        }
        return s;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    public Location parse(JsonNode node) {
        address = node.path("address").asText();
        city = node.path("city").asText();
        state = node.path("state").asText();
        postalCode = node.path("postalCode").asText();
        country = node.path("country").asText();
        cc = node.path("cc").asText();
        // 200.0 lies outside every valid latitude and longitude, so it marks a missing or
        // non-numeric coordinate that callers can tell apart from a real 0,0.
        lat = node.path("lat").asDouble(200.0);
        lng = node.path("lng").asDouble(200.0);
        // Distance defaults to 0 when absent.
        distance = node.path("distance").asDouble();
        crossStreet = node.path("crossStreet").asText();
        return this;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
