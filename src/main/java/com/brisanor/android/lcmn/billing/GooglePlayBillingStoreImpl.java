/*
 * Connects to Google Play Billing and turns its purchase results into local database state for
 * publications and subscriptions. The constructor starts the connection and records the outcome in
 * a flag that the purchase, price and restore methods check first. A purchase launch fetches the
 * product's details, opens the Play purchase sheet and parks the caller's completion under the
 * product id. Play then reports back through onPurchasesUpdated, which sends each purchase through
 * handlePurchase to the subscription or publication path; that path acknowledges the purchase and
 * resolves the parked completion. restorePurchases replays owned purchases through the same path,
 * and updateProductPrices writes Play's price strings into Price rows inside one transaction.
 */
package com.brisanor.android.lcmn.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.billing.util.PurchaseInfo;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.events.BillingStoreFinishedInitialisatoinEvent;
import com.brisanor.android.lcmn.events.BillingSubscriptionsUpdatedEvent;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.PriceDao;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the client's purchases listener in the constructor, so Play delivers the result of
 * each flow this instance launches to onPurchasesUpdated.
 */
public class GooglePlayBillingStoreImpl implements IBillingStoreImpl, PurchasesUpdatedListener {
    private BillingClient billingClient;

    private BillingStorePersistenceProvider persistenceProvider;
    /**
     * Written by the billing client's connection callbacks and read by the purchase, price and
     * restore methods. It is false until setup reports OK and goes back to false on disconnect.
     */
    private boolean initialisedSuccessfully = false;
    /**
     * Completion handlers waiting for a purchase result, keyed by product id. A second launch for
     * the same id replaces the earlier handler. An entry leaves when a matching purchase resolves,
     * or when onPurchasesUpdated reports an error, which fails and clears every entry.
     */
    private HashMap<String, BillingStore.CompletionHandler> pendingPurchaseCompletions = new HashMap<>();
    private final Logger logger = LoggerFactory.getLogger(GooglePlayBillingStoreImpl.class);

    /**
     * Acknowledgement results are not inspected here; acknowledgePurchase only needs a listener to
     * call.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
            new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse (BillingResult billingResult) {
            //Acknowledge complete, nothing more to do.
        }
    };

    /**
     * Package-private. The connection completes asynchronously, so callers must wait for
     * BillingStoreFinishedInitialisatoinEvent before the flag allows purchases, price updates or
     * restores.
     */
    GooglePlayBillingStoreImpl() {
        super();

        // enablePendingPurchases lets Play report purchases in the PENDING state, which the
        // publication path records on its rows.
        billingClient = BillingClient.newBuilder(
                ApplicationManager.getInstance().getApplicationContext()).enablePendingPurchases().setListener(this).build();

        //Connect to Google Play billing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The event posted below carries the same outcome as the flag, so listeners can
                // react to a failed setup without polling.
                final boolean setupSuccessful;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initialisedSuccessfully = true;
                    setupSuccessful =true;
                } else {
                    logger.error("Problem setting up in-app billing:", billingResult);

                    initialisedSuccessfully = false;
                    setupSuccessful =false;
                }

                // Notify whomsoever is listening that we've just finished our init.
                EventBus.getDefault().post(new BillingStoreFinishedInitialisatoinEvent(setupSuccessful));
            }
            @Override
            public void onBillingServiceDisconnected() {
                logger.warn("Billing service disconnected");
                // Nothing here reconnects. From this point the flag makes purchase launches and
                // restores return at once and makes updateProductPrices fail.
                initialisedSuccessfully = false;
            }
        });
    }

    public BillingStorePersistenceProvider getPersistenceProvider() {
        return persistenceProvider;
    }

    public void setPersistenceProvider(BillingStorePersistenceProvider provider) {
        this.persistenceProvider = provider;
    }

    /**
     * Looks up a single product id of the given kind: SUBS maps to the subscription SKU type, and
     * any other value, such as PUBS, maps to in-app. The Play sheet opens and the completion is
     * parked under the id only when details come back; a failed or empty lookup fails the
     * completion straight away.
     */
    private void launchPurchaseFlowForSKU(final String SKU, BillingStore.ProductPricesType productPricesType,
                                          final BillingStore.CompletionHandler completion) {
        ArrayList<String> listOfSkuStrings = new ArrayList<>();
        listOfSkuStrings.add(SKU);
        SkuDetailsParams.Builder inventoryDetailsBuilder = SkuDetailsParams.newBuilder();
        inventoryDetailsBuilder.setSkusList(listOfSkuStrings);
        if (productPricesType == BillingStore.ProductPricesType.SUBS)
            inventoryDetailsBuilder.setType(BillingClient.SkuType.SUBS);
        else
            inventoryDetailsBuilder.setType(BillingClient.SkuType.INAPP);

        SkuDetailsParams inventoryQueryParams = inventoryDetailsBuilder.build();

        final List<String> productIdentifiers = listOfSkuStrings;
        billingClient.querySkuDetailsAsync(inventoryQueryParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // An OK response with a null or empty list still goes to the failure
                        // branch.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {

                            // Only one id was requested, so the first entry is the product to buy.
                            SkuDetails skuDetails = skuDetailsList.get(0);

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();

                            // The sheet needs a foreground activity, taken from the application
                            // manager at the moment the details arrive.
                            Activity currentActivity =  ApplicationManager.getInstance().getCurrentActivity();
                            billingClient.launchBillingFlow(currentActivity,
                                                            billingFlowParams);

                            // Stored after the launch; the result arrives later through
                            // onPurchasesUpdated, and handlePublicationPurchase or
                            // handleSubscriptionPurchase looks the handler up by the purchase's
                            // product id.
                            pendingPurchaseCompletions.put(SKU, completion);
                        }
                        else {
                            logger.error("Getting SKU details for in-app purchase flow failed", billingResult, productIdentifiers);
                            completion.onFailure();
                        }
                    }
        });
    }

    /**
     * Returns without starting a flow or calling the completion when the client is not connected.
     */
    public void launchPurchaseFlowForPublication(final Publication publication, final BillingStore.CompletionHandler completion) {
        if (!initialisedSuccessfully)
            return;

        launchPurchaseFlowForSKU(publication.getProductIdentifier(),
                BillingStore.ProductPricesType.PUBS,
                completion);
    }

    /**
     * Same connection check as for publications, with the id priced as a subscription.
     */
    public void launchPurchaseFlowForSubscription(final Subscription subscription, final BillingStore.CompletionHandler completion) {
        if (!initialisedSuccessfully)
            return;

        launchPurchaseFlowForSKU(subscription.getProductIdentifier(),
                BillingStore.ProductPricesType.SUBS,
                completion);

    }

    /**
     * Fetches Play's details for the given ids and copies their prices into local rows. On OK the
     * completion receives the count from updateProductPricesFromInventory; on any other code, or
     * when not connected, it receives onFailure.
     */
    public void updateProductPrices(final List<String> productIdentifiers,
                                       final BillingStore.ProductPricesType productPricesType,
                                       final BillingStore.CompletionHandler completionHandler) {
        if (!initialisedSuccessfully) {
            completionHandler.onFailure();
            return;
        }

        SkuDetailsParams.Builder inventoryDetailsBuilder = SkuDetailsParams.newBuilder();
        inventoryDetailsBuilder.setSkusList(productIdentifiers);
        if (productPricesType == BillingStore.ProductPricesType.SUBS)
            inventoryDetailsBuilder.setType(BillingClient.SkuType.SUBS);
        else
            inventoryDetailsBuilder.setType(BillingClient.SkuType.INAPP);

        SkuDetailsParams inventoryQueryParams = inventoryDetailsBuilder.build();

        //Async querying sku details from Google Play!
        billingClient.querySkuDetailsAsync(inventoryQueryParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        int updatedCount = updateProductPricesFromInventory(skuDetailsList);
                        completionHandler.onSuccess(updatedCount);
                    } else {
                        logger.error("Update product prices failed", billingResult, productIdentifiers);
                        completionHandler.onFailure();
                    }
                    }
        });
    }

    /**
     * Rebuilds local entitlements from the purchases Play reports as owned, in-app first and then
     * subscriptions, each through handlePurchase with one shared writable session. queryPurchases
     * returns its result directly, so all of this work runs on the calling thread.
     */
    public void restorePurchases(final BillingStore.CompletionHandler completion) {
        if (!initialisedSuccessfully)
            return;

        boolean needsPurchasesUpdateEvent = false;
        boolean foundSubscriptionPurchase = false;

        DaoSession session = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession();

        Purchase.PurchasesResult queryPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (queryPurchasesResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : queryPurchasesResult.getPurchasesList()) {
               handlePurchase(purchase, session);
               needsPurchasesUpdateEvent = true;
            }
        }
        else {
            logger.error("Query purchases of In-apps failed with error code ", queryPurchasesResult.getResponseCode());
        }

        queryPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (queryPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : queryPurchasesResult.getPurchasesList() ) {
                handlePurchase(purchase, session);
                needsPurchasesUpdateEvent = true;
                foundSubscriptionPurchase = true;
            }
        }
        else {
                logger.error("Query purchases of In-apps failed with error code ", queryPurchasesResult.getResponseCode());
        }


        //If we have not found any subscription purchases then delete
        //all beliefs we have on any previously known subscriptions.
        if (!foundSubscriptionPurchase) {
            // The store call sits to the left of ||, so it runs even when earlier purchases
            // already call for the event; its result can only add to that need. A failed SUBS
            // query also leaves foundSubscriptionPurchase false and so reaches this deletion.
            needsPurchasesUpdateEvent = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).deleteAllSubscriptionIntervalsBecouseWeDidNotFoundAnyPurchasedSubscriptionWhenRestoringHACK()
                    || needsPurchasesUpdateEvent;
        }

        // Posted only if some purchase was replayed or subscription data was removed. For example,
        // no owned purchases and a deletion that returns false post nothing.
        if (needsPurchasesUpdateEvent) {
            EventBus.getDefault().post(new BillingPurchasesRestoredEvent());
        }

        // Unlike the other entry points, this one accepts a null completion.
        if (completion != null)
            completion.onSuccess();
    }

    /**
     * Play's callback for each launched flow. On OK with a list, each purchase goes through
     * handlePurchase, which resolves its own parked completion. On cancel or any other outcome
     * there is no purchase to match, so every parked completion fails and the map is emptied.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            DaoSession session = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession();
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, session);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            // Handle an error caused by a user cancelling the purchase flow.
            for (BillingStore.CompletionHandler failCompletion : pendingPurchaseCompletions.values()) {
                failCompletion.onFailure();
            }
            pendingPurchaseCompletions.clear();

        } else {
            // Handle any other error codes.
            for (BillingStore.CompletionHandler failCompletion : pendingPurchaseCompletions.values()) {
                failCompletion.onFailure();
            }
            pendingPurchaseCompletions.clear();
        }
    }

    /**
     * A product id that names a subscription takes the subscription path. Anything else is handled
     * as a publication purchase, even when no publication carries the id and the list is empty.
     */
    private void handlePurchase(Purchase purchase, DaoSession session) {
        final String SKU = purchase.getSku();

        Subscription potentialSubscription = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                .getSubscriptionWithProductIdentifier(SKU, session);
        if (potentialSubscription != null)
            handleSubscriptionPurchase(purchase, potentialSubscription);
        else {
            List<Publication> matchingPublications = LibraryCpgManager.getInstance().getEntity(PublicationStore.class)
                    .getAllPublicationsWithProductIdentifier(purchase.getSku(), session);
            handlePublicationPurchase(purchase, matchingPublications);
        }
    }

    /**
     * For PURCHASED, each matching publication is granted. The acknowledgement is sent only when
     * at least one publication matched, but the parked completion succeeds either way. PENDING
     * marks the rows as pending and leaves the completion parked. Any other state clears a pending
     * mark and fails the completion.
     */
    private void handlePublicationPurchase(Purchase purchase, List<Publication> matchingPublications) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            for (Publication publication : matchingPublications) {
                processPurchasedPublication(publication, purchase);
            }

            if (matchingPublications.size() > 0) {
                //Acknowledge purchase -- this will tell Google Play that we've granted entitlement to the user.
                acknowledgePurchase(purchase);
            }

            BillingStore.CompletionHandler intendedCompletion = pendingPurchaseCompletions.remove(purchase.getSku());
            if (intendedCompletion != null)
                intendedCompletion.onSuccess();
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            for (Publication publication : matchingPublications) {
                publication.setDownloadStateEnum(PublicationDownloadState.PENDING);
                publication.update();
            }
        } else {
            //Not purchased so it may have been set to pending.
            for (Publication publication : matchingPublications) {
                if (publication.getDownloadStateEnum().equals(PublicationDownloadState.PENDING)) {
                    publication.setDownloadStateEnum(PublicationDownloadState.NONE);
                    publication.update();
                }
            }
            BillingStore.CompletionHandler errorCompletion = pendingPurchaseCompletions.remove(purchase.getSku());
            if (errorCompletion != null)
                errorCompletion.onFailure();
        }
    }

    /**
     * Acknowledges and posts BillingSubscriptionsUpdatedEvent for each purchased subscription,
     * including those replayed by restorePurchases. A PENDING subscription is left alone and its
     * completion stays parked; any other state fails it.
     */
    private void handleSubscriptionPurchase(Purchase purchase, Subscription subscription) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            processPurchasedSubscription(subscription, purchase);

            //Acknowledge purchase -- this will tell Google Play that we've granted entitlement to the user
            acknowledgePurchase(purchase);

            EventBus.getDefault().post(new BillingSubscriptionsUpdatedEvent());

            BillingStore.CompletionHandler intendedCompletion = pendingPurchaseCompletions.remove(purchase.getSku());
            if (intendedCompletion != null)
                intendedCompletion.onSuccess();
        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            BillingStore.CompletionHandler errorCompletion = pendingPurchaseCompletions.remove(purchase.getSku());
            if (errorCompletion != null)
                errorCompletion.onFailure();
        }
    }

    private void acknowledgePurchase(Purchase purchase)
    {
        // Skipping purchases that are already acknowledged keeps replays from restorePurchases
        // from sending a repeat request.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
        }

    /**
     * All price writes go into one greenDAO transaction through runInTx, which runs the runnable
     * before it returns, so the count can be read right afterwards. The session and the DAO come
     * from separate getWritableSession calls.
     */
    private int updateProductPricesFromInventory(final List<SkuDetails> listOfDetails) {
        DaoSession session = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession();
        PriceDao priceDao = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getPriceDao();
        PricesRunnable pricesRunnable  = new PricesRunnable(listOfDetails, priceDao, session);

        session.runInTx(pricesRunnable);
        return pricesRunnable.skuUpdatedCount;
    }

    /**
     * Clears a pending mark and marks the publication as a non-consumable market purchase. It then
     * hands the order id, product id, time, original JSON and signature to the persistence
     * provider, which must be set before any purchase arrives.
     */
    private void processPurchasedPublication(Publication publication, Purchase purchase) {
        if (publication.getDownloadStateEnum().equals(PublicationDownloadState.PENDING))
            publication.setDownloadStateEnum(PublicationDownloadState.NONE);

        publication.setPurchaseTypeEnum(PurchaseType.MARKET_NON_CONSUMABLE);
        publication.update();

        PurchaseInfo purchaseInfo = new PurchaseInfo(purchase.getOrderId(),
                purchase.getSku(), purchase.getPurchaseTime(),
                purchase.getOriginalJson(), purchase.getSignature() );
        persistenceProvider.recordPurchase(purchaseInfo);
    }

    private void processPurchasedSubscription(Subscription subscription, Purchase purchase) {
        // The bounds are the smallest and largest Date values, so the interval has no effective
        // start or end.
        SubscriptionInterval interval = subscription.addSubscriptionInterval(new Date(Long.MIN_VALUE), new Date(Long.MAX_VALUE));
        interval.setPurchaseTypeEnum(PurchaseType.MARKET_SUBSCRIPTION);
        interval.setBillingTransactionIdentifier(purchase.getOrderId());
        interval.update();
        subscription.update();

        // The subscription path records the same purchase fields as the publication path, so the
        // persistence provider cannot tell the two apart by shape.
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchase.getOrderId(),
                purchase.getSku() , purchase.getPurchaseTime(),
                purchase.getOriginalJson(), purchase.getSignature());
        persistenceProvider.recordPurchase(purchaseInfo);
    }

/**
 * Runs inside the transaction opened by updateProductPricesFromInventory. Each SkuDetails entry
 * adds one to skuUpdatedCount whether or not any row matches it. For example, three returned
 * details give a count of 3 even if only one has local rows, and a type other than INAPP or SUBS
 * is counted but writes nothing.
 */
public static class PricesRunnable implements Runnable {
    private List<SkuDetails> listOfDetails;
    private PriceDao priceDao;
    private DaoSession session;
    /**
     * Read by updateProductPricesFromInventory after run returns.
     */
    public int skuUpdatedCount = 0;

    public PricesRunnable(List<SkuDetails> skuDetails, PriceDao priceDaoArg, DaoSession sessionArg) {
        listOfDetails =  skuDetails;
        priceDao = priceDaoArg;
        session = sessionArg;
    }

    @Override
    public void run() {
        for ( SkuDetails details : listOfDetails) {
            skuUpdatedCount ++;

            if (details.getType().equals(BillingClient.SkuType.INAPP)) {
                List<Publication> itemsWithinSku = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getAllPublicationsWithProductIdentifier(details.getSku(), session);
                for (Publication publication : itemsWithinSku) {
                    Price price = publication.getPrice();
                    // A missing Price is inserted first so it is persisted before being linked in
                    // both directions to the publication.
                    if (price == null) {
                        price = new Price();
                        priceDao.insert(price);
                        publication.setPrice(price);
                        price.setPublication(publication);
                        publication.update();
                    }
                    // New and existing rows alike get Play's formatted price string and a cleared
                    // dirty flag.
                    price.setValue(details.getPrice());
                    price.setIsDirty(false);
                    price.update();
                }
            }
            else if (details.getType().equals(BillingClient.SkuType.SUBS)) {
                List<Subscription> itemsWithinSku = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getAllSubscriptionsWithProductIdentifier(details.getSku(), session);
                for (Subscription subscription : itemsWithinSku) {
                    Price price = subscription.getPrice();
                    // Same create-and-link step as for publications, applied to subscription rows
                    // that share the product id.
                    if (price == null) {
                        price = new Price();
                        priceDao.insert(price);
                        subscription.setPrice(price);
                        price.setSubscription(subscription);
                        subscription.update();
                    }
                    price.setValue(details.getPrice());
                    price.setIsDirty(false);
                    price.update();
                }

            }
        }
    }
}

   }
