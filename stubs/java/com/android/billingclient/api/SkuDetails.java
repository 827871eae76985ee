/*
 * Stand-in for Google Play Billing's SkuDetails (the library is not served with the calls this app
 * makes). Made only from JSON by tests in this package; the stand-in itself makes none.
 * JSON keys: productId, type (a BillingClient.SkuType value), price.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.sku = json.getString("productId");
        this.type = json.getString("type");
        this.price = json.getString("price");
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
