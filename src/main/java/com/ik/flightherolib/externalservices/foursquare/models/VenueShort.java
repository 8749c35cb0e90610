/*
 * Represents a short venue record (id, name, categories) that can be filled from a Jackson JSON
 * node or rebuilt from an Android Parcel. parse reads "id", "name" and each entry of "categories"
 * through Category.parse. writeToParcel and readFromParcel share one field order, and the CREATOR
 * and Parcel constructor route unparcelling through readFromParcel. getBundle wraps the instance
 * under TAG.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueShort implements Parcelable {

    /**
     * Bundle key used by getBundle; readers must use the same key to get the venue back out.
     */
    public static final String TAG = VenueShort.class.getSimpleName();

    public String id;
    public String name;
    /**
     * Null after the no-arg constructor; parse or readFromParcel always replace it with a new
     * list, and writeToParcel needs it non-null.
     */
    public List<Category> categories;

    public VenueShort() {
    }

    public Bundle getBundle() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(TAG, this);
        return bundle;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses path rather than get, so a missing "id" or "name" yields Jackson's empty text instead
     * of throwing, and a missing "categories" gives an empty list; returns this so calls can be
     * chained after construction.
     */
    public VenueShort parse(JsonNode node) {
        id = node.path("id").asText();
        name = node.path("name").asText();
        Iterator<JsonNode> categorysIt = node.path("categories").iterator();
        categories = new ArrayList<Category>();
        while (categorysIt.hasNext()) {
            JsonNode cat = categorysIt.next();
            Category category = new Category().parse(cat);
            categories.add(category);
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, name, category count, then that
     * many Category parcelables.
     */
    public void readFromParcel(Parcel inParcel) {
        id = inParcel.readString();
        name = inParcel.readString();
        int catCount = inParcel.readInt();
        categories = new ArrayList<Category>(catCount);
        for (int i = 0; i < catCount; i++) {
            categories.add(inParcel.<Category>readParcelable(Category.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        // The count is written first so readFromParcel knows how many Category entries follow.
        out.writeInt(categories.size());
        for (Category category : categories) {
            out.writeParcelable(category, flags);
        }
    }

    public static final Creator<VenueShort> CREATOR = new Creator<VenueShort>() {
        @Override
        public VenueShort createFromParcel(Parcel in) {
            return new VenueShort(in);
        }

        @Override
        public VenueShort[] newArray(int size) {
            return new VenueShort[size];
        }
    };

    public VenueShort(Parcel in) {
        readFromParcel(in);
    }
}
