/*
 * Stand-in for Google Play Billing's BillingClient (no served release has the calls this app makes:
 * Purchase.getSku(), a synchronous queryPurchases(String)). Answers unpaid: it connects, knows no
 * SKU details and no purchases, and a launched purchase flow ends in USER_CANCELED. Only tests in
 * this package can fill skuDetails and purchases.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** SKU details the store knows. Empty; only tests in this package add to it. */
    static final List<SkuDetails> skuDetails = new ArrayList<>();
    /** Purchases the account owns. Empty; only tests in this package add to it. */
    static final List<Purchase> purchases = new ArrayList<>();

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Handler mainHandler;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku()))
                found.add(details);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * There is no payment screen: the flow ends with the account's purchase of the SKU if it owns one,
     * otherwise cancelled by the user. The end is delivered to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails wanted = params.getSkuDetails();
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(wanted.getSku()))
                bought.add(purchase);
        }
        final BillingResult end = bought.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED)
                : new BillingResult(BillingResponseCode.OK);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(end, bought.isEmpty() ? null : bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The account's purchases whose SKU is known with the given type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (findSkuDetails(purchase.getSku(), skuType) != null)
                found.add(purchase);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken()))
                purchase.acknowledged = true;
        }
        final BillingResult result = new BillingResult(BillingResponseCode.OK);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private SkuDetails findSkuDetails(String sku, String skuType) {
        for (SkuDetails details : skuDetails) {
            if (details.getSku().equals(sku) && details.getType().equals(skuType))
                return details;
        }
        return null;
    }
}
