/*
 * Stand-in for the JSON part of a repackaged social-sharing library that no registry serves: the
 * same calls on top of the platform org.json classes, failing with an unchecked JSONException.
 */
package com.social.lib.socialsharing.twitter.extpack.winterwell.json;

import java.util.Collection;

public class JSONArray {
    public final org.json.JSONArray json;

    public JSONArray() {
        json = new org.json.JSONArray();
    }

    public JSONArray(String source) {
        if (source == null) {
            throw new JSONException("null text");
        }
        try {
            json = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray(Collection<?> values) {
        json = new org.json.JSONArray();
        for (Object value : values) {
            json.put(JSONObject.unwrap(value));
        }
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) {
        try {
            return JSONObject.wrap(json.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Each call builds a new wrapper around the stored org.json object, so two calls give
     * different objects over the same data.
     */
    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
