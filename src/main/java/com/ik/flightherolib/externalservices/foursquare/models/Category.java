/*
 * Holds one Foursquare venue category, filled from a Jackson tree by parse and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A venue category as Foursquare returns it inside a venue's "categories" array.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {
    public String id;
    public String name;
    public String pluralName;
    public String shortName;
    public boolean primary;

    /**
     * Used together with parse, as Venue.parse does with new Category().parse(node).
     */
    public Category() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPluralName() {
        return pluralName;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * Missing keys give empty text and false, because path returns a missing node rather than
     * null. Returns this, so a new instance can be built and filled in one expression.
     */
    public Category parse(JsonNode node) {
        id = node.path("id").asText();
        name = node.path("name").asText();
        pluralName = node.path("pluralName").asText();
        shortName = node.path("shortName").asText();
        primary = node.path("primary").asBoolean();
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them, so reordering
        // either side shifts every later value.
        out.writeString(id);
        out.writeString(name);
        out.writeString(pluralName);
        out.writeString(shortName);
        // The boolean is stored as an int: true as 1, false as 0.
        out.writeInt(primary ? 1 : 0);
    }

    public Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        pluralName = in.readString();
        shortName = in.readString();
        primary = in.readInt() == 1;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
