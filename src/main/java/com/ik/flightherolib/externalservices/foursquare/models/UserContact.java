/*
 * Contact strings of a user, filled by parse from a contact sub-node or through the setters; User
 * creates one during its own parse.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.databind.JsonNode;

public class UserContact {
    public String email;

    public String facebook;
    public String twitter;
    public String phone;

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getPhone() {
        return phone;
    }

    public String getTwitter() {
        return twitter;
    }

    /**
     * Missing keys become empty strings, never null; phone has a getter but no setter, so only
     * parse sets it.
     */
    public UserContact parse(JsonNode node) {
        email = node.path("email").asText();
        facebook = node.path("facebook").asText();
        twitter = node.path("twitter").asText();
        phone = node.path("phone").asText();
        return this;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
