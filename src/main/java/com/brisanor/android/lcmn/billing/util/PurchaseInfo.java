package com.brisanor.android.lcmn.billing.util;

/**
 * A store purchase as it is recorded in the billing transactions: the order id, the product, the
 * purchase time in milliseconds, the store's receipt JSON and its signature (Google Play only).
 */
public class PurchaseInfo {
    private String orderId;
    private String productId;
    private long purchaseTime;
    private String originalJson;
    private String signature;

    public PurchaseInfo(String orderId, String productId, long purchaseTime, String originalJson, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /**
     * A purchase without a signature, as the Samsung store reports it.
     */
    public PurchaseInfo(String orderId, String productId, long purchaseTime, String json) {
        this(orderId, productId, purchaseTime, json, null);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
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
