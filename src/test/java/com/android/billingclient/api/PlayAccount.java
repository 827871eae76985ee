package com.android.billingclient.api;

/**
 * Test side of the Play Billing stand-in: what the store sells and what the account owns. Only
 * tests use it; reset() after each test, as the stand-in's state is static.
 */
public class PlayAccount {

    public static void sells(String sku, String type, String price) throws Exception {
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price + "\"}"));
    }

    public static void owns(String sku, String orderId) throws Exception {
        purchase(sku, orderId, Purchase.PurchaseState.PURCHASED);
    }

    /** A purchase still waiting for its payment. */
    public static void awaits(String sku, String orderId) throws Exception {
        purchase(sku, orderId, Purchase.PurchaseState.PENDING);
    }

    private static void purchase(String sku, String orderId, int state) throws Exception {
        BillingClient.purchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"token-"
                + orderId + "\",\"purchaseTime\":1700000000000,\"purchaseState\":" + state + "}", "signature"));
    }

    public static boolean acknowledged(String sku) {
        for (Purchase purchase : BillingClient.purchases)
            if (purchase.getSku().equals(sku))
                return purchase.isAcknowledged();
        return false;
    }

    public static void reset() {
        BillingClient.skuDetails.clear();
        BillingClient.purchases.clear();
    }
}
