/*
 * Stand-in for the JSON part of a repackaged social-sharing library that no registry serves: the
 * same calls on top of the platform org.json classes, failing with an unchecked JSONException.
 */
package com.social.lib.socialsharing.twitter.extpack.winterwell.json;

public class JSONObject {
    public final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) {
        if (source == null) {
            throw new JSONException("null text");
        }
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject put(String key, Object value) {
        try {
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public Object get(String key) {
        try {
            return wrap(json.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) {
        try {
            // Each call builds a new wrapper around the stored org.json object, so two calls give
            // different objects sharing one set of data, while JSON.org-style objects hand back
            // the stored instance itself.
            return new JSONObject(json.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String key) {
        try {
            return new JSONArray(json.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(String key) {
        return json.optString(key);
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).json;
        }
        return value;
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
