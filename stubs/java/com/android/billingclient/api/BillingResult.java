/*
 * Stand-in for Google Play Billing's BillingResult (the library is not served with the calls this app
 * makes): a response code with a debug message.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }
}
