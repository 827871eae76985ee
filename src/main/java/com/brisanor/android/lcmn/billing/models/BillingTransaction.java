/*
 * Holds one billing transaction row as plain fields with getters and setters, and fills itself
 * from a store purchase through updateWithPurchaseInfo. The id is the row key. The other fields
 * carry the store's order id, product, purchase and expiration dates, receipt JSON and signature.
 */
package com.brisanor.android.lcmn.billing.models;

import com.brisanor.android.lcmn.billing.util.PurchaseInfo;

import java.util.Date;

/**
 * Entity mapped to table BILLING_TRANSACTION.
 */
public class BillingTransaction {

    /**
     * Boxed Long so that an entity can exist without a key; the two shorter constructors leave it,
     * or every other field, null.
     */
    private Long id;
    private String productIdentifier;
    /**
     * Date fields keep the very object passed in, not a copy, so changing a Date after setting it
     * also changes this entity.
     */
    private Date transactionDate;
    private Date expirationDate;
    private String transactionIdentifier;
    private String transactionReceipt;
    private String transactionSignature;

    public BillingTransaction() {
    }

    public BillingTransaction(Long id) {
        this.id = id;
    }

    public BillingTransaction(Long id, String productIdentifier, Date transactionDate, Date expirationDate, String transactionIdentifier, String transactionReceipt, String transactionSignature) {
        this.id = id;
        this.productIdentifier = productIdentifier;
        this.transactionDate = transactionDate;
        this.expirationDate = expirationDate;
        this.transactionIdentifier = transactionIdentifier;
        this.transactionReceipt = transactionReceipt;
        this.transactionSignature = transactionSignature;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getTransactionReceipt() {
        return transactionReceipt;
    }

    public void setTransactionReceipt(String transactionReceipt) {
        this.transactionReceipt = transactionReceipt;
    }

    public String getTransactionSignature() {
        return transactionSignature;
    }

    public void setTransactionSignature(String transactionSignature) {
        this.transactionSignature = transactionSignature;
    }

    /**
     * Takes over the store's order id, product, purchase time, receipt JSON and signature. The
     * expiration date is left as it is.
     */
    public void updateWithPurchaseInfo(PurchaseInfo info) {
        // The id is not touched, so refreshing a stored transaction keeps its row key while order
        // id, product, time, receipt and signature are overwritten.
        this.transactionIdentifier = info.getOrderId();
        this.productIdentifier = info.getProductId();
        // purchaseTime is milliseconds since the epoch, as new Date(long) expects; for example
        // 1500 gives a Date 1.5 seconds after the epoch.
        this.transactionDate = new Date(info.getPurchaseTime());
        this.transactionReceipt = info.getOriginalJson();
        // A purchase built with the four-argument PurchaseInfo constructor has no signature, so
        // this sets the field to null.
        this.transactionSignature = info.getSignature();
    }

}
