/*
 * Carries three contact strings, which parse fills from a JSON node or the setters assign one by
 * one. The Jackson annotation only takes effect when an ObjectMapper binds the class; parse does
 * not use it.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact {
    public String twitter;
    public String phone;
    public String formattedPhone;

    public String getFormattedPhone() {
        return formattedPhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getTwitter() {
        return twitter;
    }

    /**
     * An absent key comes back as an empty string rather than null, because path yields a missing
     * node whose asText is empty.
     */
    public Contact parse(JsonNode node) {
        twitter = node.path("twitter").asText();
        phone = node.path("phone").asText();
        formattedPhone = node.path("formattedPhone").asText();
        return this;
    }

    public void setFormattedPhone(String formattedPhone) {
        this.formattedPhone = formattedPhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
