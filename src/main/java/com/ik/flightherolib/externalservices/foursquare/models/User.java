/*
 * Profile of a person read from JSON by parse, with nested UserContact and UserPhoto objects built
 * from their own sub-nodes. getPhoto turns the parsed photo parts into a fixed 100x100 URL.
 * bitmapPhoto is a slot for a decoded Android bitmap that callers fill through its setter; parse
 * never touches it.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import android.graphics.Bitmap;

import com.fasterxml.jackson.databind.JsonNode;

public class User {
    public long id;
    public String firstName;
    public String lastName;
    public String gender;
    public String homeCity;
    public UserContact contact;
    public UserPhoto photo;
    public String relationship;
    /**
     * Not part of the JSON; it stays null until setBitmapPhoto is called.
     */
    public Bitmap bitmapPhoto;
    public String bio;

    public String getBio() {
        return bio;
    }

    public Bitmap getBitmapPhoto() {
        return bitmapPhoto;
    }

    public UserContact getContact() {
        return contact;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public long getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins prefix, "/100x100/" and suffix, e.g. prefix "p" and suffix "s.jpg" give
     * "p/100x100/s.jpg". Only parse assigns photo, so calling this before parse throws a
     * NullPointerException.
     */
    public String getPhoto() {
        return photo.getPrefix() + "/100x100/" + photo.getSuffix();
    }

    public String getRelationship() {
        return relationship;
    }

    public User parse(JsonNode node) {
        // id is read as a long and becomes 0 when absent or non-numeric.
        id = node.path("id").asLong();
        firstName = node.path("firstName").asText();
        lastName = node.path("lastName").asText();
        gender = node.path("gender").asText();
        homeCity = node.path("homeCity").asText();
        bio = node.path("bio").asText();
        // Contact and photo are always created, so after parse both are non-null even when their
        // sub-nodes are absent.
        contact = new UserContact().parse(node.path("contact"));
        relationship = node.path("relationship").asText();
        photo = new UserPhoto().parse(node.path("photo"));
        return this;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setBitmapPhoto(Bitmap bitmapPhoto) {
        this.bitmapPhoto = bitmapPhoto;
    }

    public void setContact(UserContact contact) {
        this.contact = contact;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
