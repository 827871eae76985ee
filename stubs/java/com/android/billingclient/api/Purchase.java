/*
 * Stand-in for Google Play Billing's Purchase (the library is not served with the calls this app makes,
 * such as getSku()). Made only from JSON by tests in this package; the stand-in itself makes none.
 * JSON keys: productId, orderId, purchaseToken, purchaseTime, purchaseState (a PurchaseState value),
 * acknowledged.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    /** Set by BillingClient.acknowledgePurchase. */
    boolean acknowledged;

    Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = json.getString("productId");
        this.orderId = json.optString("orderId", null);
        this.purchaseToken = json.getString("purchaseToken");
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = json.optInt("purchaseState", PurchaseState.PURCHASED);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
