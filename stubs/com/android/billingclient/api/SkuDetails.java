// Stand-in for the Play Billing Library 1.x API (no registry serves that API): a plain store that answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in JSON: productId, type and price.
 */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    // the price
    public String a() {
        return json.optString("price");
    }

    // the product id
    public String b() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }
}
