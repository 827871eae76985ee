/*
 * Contract for a billing backend: persistence provider access, purchase launches for publications
 * and subscriptions, a price refresh and a purchase restore, each reporting through a BillingStore
 * completion handler.
 */
package com.brisanor.android.lcmn.billing;

import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.Subscription;

import java.util.List;

public interface IBillingStoreImpl  {
    BillingStorePersistenceProvider getPersistenceProvider();
    void setPersistenceProvider(BillingStorePersistenceProvider provider);
    void launchPurchaseFlowForPublication(final Publication publication, final BillingStore.CompletionHandler completion);
    void launchPurchaseFlowForSubscription(final Subscription subscription, final BillingStore.CompletionHandler completion);
    /**
     * productPricesType tells the backend which kind of product the ids refer to.
     */
    void updateProductPrices(final List<String> productIdentifiers, final BillingStore.ProductPricesType productPricesType, final BillingStore.CompletionHandler completionHandler);
    void restorePurchases(final BillingStore.CompletionHandler completion);
}
