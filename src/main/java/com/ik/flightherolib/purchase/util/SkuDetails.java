package com.ik.flightherolib.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    public String sku;
    public String type;
    public String price;
    public String title;
    public String description;
    public String json;

    /**
     * Constructor.
     *
     * @param jsonSkuDetails Json string.
     * @throws JSONException
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // The item type defaults to "inapp".
        this("inapp", jsonSkuDetails);
    }

    /**
     * Constructor.
     *
     * @param itemType       Item type.
     * @param jsonSkuDetails Json string.
     * @throws JSONException
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // The raw text is kept for toString.
        this.json = jsonSkuDetails;
        // Text that is not a JSON object throws JSONException. Missing keys give empty strings
        // through optString, never null.
        JSONObject o = new JSONObject(this.json);
        // The JSON's "productId" becomes the sku.
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    /**
     * @return Description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return Price.
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return Sku name.
     */
    public String getSku() {
        return sku;
    }

    /**
     * @return Title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return In-app purchase type.
     */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
