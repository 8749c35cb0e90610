/*
 * Holds a venue's details read from a Jackson tree. parse reads the scalars and builds the nested
 * contact, location, categories, statistics, hereNow, mayor, hours and photos through their own
 * parse methods. getPoint and isHours check those nested values before using them. Both lists
 * start empty, so getCategories and getTags return a list rather than null even before parse.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The full details of a venue ("response.venue" of /venues/{id}). VenueShort is the cut-down form
 * of the venue search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Venue {
    public String id;
    public String name;
    public String url;
    public String description;
    public double rating;
    public boolean verified;
    public Contact contact;
    public Location location;
    public List<Category> categories = new ArrayList<Category>();
    public Statistics stats;
    public HereNow hereNow;
    public Mayor mayor;
    public Hours hours;
    public Photos photos;
    public List<String> tags = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public double getRating() {
        return rating;
    }

    public Contact getContact() {
        return contact;
    }

    public Location getLocation() {
        return location;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Statistics getStats() {
        return stats;
    }

    public HereNow getHereNow() {
        return hereNow;
    }

    public Mayor getMayor() {
        return mayor;
    }

    public Hours getHours() {
        return hours;
    }

    /**
     * True when the reply had opening hours with at least one time frame.
     */
    public boolean isHours() {
        return hours != null && hours.getTimeframes() != null && !hours.getTimeframes().isEmpty();
    }

    public Photos getPhotos() {
        return photos;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * The venue's position, or null when the reply had no coordinates (Location keeps 200 then).
     */
    public LatLng getPoint() {
        // For example, a missing latitude leaves 200 in Location; since |200| > 90, no LatLng is
        // built. A real point such as 48.85, 2.35 passes both range checks.
        if (location == null || Math.abs(location.getLat()) > 90 || Math.abs(location.getLng()) > 180) {
            return null;
        }
        return new LatLng(location.getLat(), location.getLng());
    }

    /**
     * Missing texts become empty strings and missing nested objects empty ones, except photos and
     * hours, which stay null when the reply has none.
     */
    public Venue parse(JsonNode node) {
        id = node.path("id").asText();
        name = node.path("name").asText();
        url = node.path("url").asText();
        description = node.path("description").asText();
        // A missing rating reads as 0.0, the same as a venue rated zero.
        rating = node.path("rating").asDouble();
        verified = node.path("verified").asBoolean();
        contact = new Contact().parse(node.path("contact"));
        location = new Location().parse(node.path("location"));
        // Each call makes a new list, so parsing into the same Venue twice does not append to the
        // earlier categories.
        categories = new ArrayList<Category>();
        // A missing "categories" key yields a missing node whose iterator is empty, leaving the
        // list empty. Each element becomes one Category, in reply order.
        Iterator<JsonNode> categoryNodes = node.path("categories").iterator();
        while (categoryNodes.hasNext()) {
            categories.add(new Category().parse(categoryNodes.next()));
        }
        stats = new Statistics().parse(node.path("stats"));
        hereNow = new HereNow().parse(node.path("hereNow"));
        mayor = new Mayor().parse(node.path("mayor"));
        // Unlike path, has tells a missing key apart. That keeps hours and photos null, and makes
        // isHours fail on its null check.
        hours = node.has("hours") ? new Hours().parse(node.path("hours")) : null;
        photos = node.has("photos") ? new Photos().parse(node.path("photos")) : null;
        // Tags are kept as their text, and the list is replaced on each parse like categories, so
        // a second parse starts clean.
        tags = new ArrayList<String>();
        Iterator<JsonNode> tagNodes = node.path("tags").iterator();
        while (tagNodes.hasNext()) {
            tags.add(tagNodes.next().asText());
        }
        return this;
    }
}
