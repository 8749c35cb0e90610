/*
 * Holds a news entry with image and link fields plus a title and content per language code, and
 * converts it to and from a flat JSON object. In that object the language is a key suffix: none
 * for en, RU for ru and DE for de. toJSONObject writes only the languages present, and the JSON
 * constructor reads them back in the order en, ru, de.
 */
package com.ik.flightherolib.news;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem {
    public String image = "";
    public String URL = "";
    public String URL_PRIME = "";

    public class LocalizedText {
        public String title = "";
        public String content = "";

        public LocalizedText(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    public final Dictionary<String, LocalizedText> texts = new Hashtable<String, LocalizedText>();

    /**
     * Returns the English title and content whatever lang is, or two empty strings when there is
     * no en entry.
     */
    public String[] getData(int lang) {

        LocalizedText localizedText = texts.get("en");
        if (localizedText == null) return new String[]{"", ""};

        return new String[]{localizedText.title, localizedText.content};
    }

    /**
     * A JSONException is swallowed, so the caller gets the object filled up to the put that
     * failed.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", image);
            json.put("URL", URL);
            json.put("URL_PRIME", URL_PRIME);
            if (texts.get("en") != null) {
                json.put("Title", texts.get("en").title);
                json.put("Content", texts.get("en").content);
            }
            if (texts.get("ru") != null) {
                json.put("TitleRU", texts.get("ru").title);
                json.put("ContentRU", texts.get("ru").content);
            }
            if (texts.get("de") != null) {
                json.put("TitleDE", texts.get("de").title);
                json.put("ContentDE", texts.get("de").content);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public NewsItem() {
    }

    /**
     * Each getString throws on a missing key and parsing stops there, while earlier fields keep
     * their values; without TitleRU, for example, neither the ru nor the de text is stored.
     */
    public NewsItem(JSONObject jsonObject) {
        try {
            image = jsonObject.getString("image");
            URL = jsonObject.getString("URL");
            URL_PRIME = jsonObject.getString("URL_PRIME");

            texts.put("en", new LocalizedText(jsonObject.getString("Title"), jsonObject.getString("Content")));
            texts.put("ru", new LocalizedText(jsonObject.getString("TitleRU"), jsonObject.getString("ContentRU")));
            texts.put("de", new LocalizedText(jsonObject.getString("TitleDE"), jsonObject.getString("ContentDE")));
        } catch (JSONException ignored) {
        }
    }
}
