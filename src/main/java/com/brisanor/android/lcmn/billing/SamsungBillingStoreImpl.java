/*
 * Connects the app's billing store to the Samsung in-app purchase helper for a single item group,
 * which is read from a string resource at construction. Each public call first checks that group
 * ID, then hands a listener to the helper. The listener either logs a nonzero error code and calls
 * the completion handler's failure, or writes the result into the local database: a bought
 * publication is saved with the Samsung purchase type and recorded through the persistence
 * provider, and store prices are copied into Price rows. Restoring walks the purchase inbox and
 * posts an event on the default EventBus when the restore counts as having active purchases.
 * setPersistenceProvider must be called before any purchase is processed, because every purchase
 * record is written through that provider.
 */
package com.brisanor.android.lcmn.billing;

import android.content.Context;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.billing.util.PurchaseInfo;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.PriceDao;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungBillingStoreImpl implements IBillingStoreImpl {
    private static final String TAG = "SamsungBillingStoreImpl";
    private static final int MODE = 0;

    /**
     * Receives each recorded purchase; it is null until setPersistenceProvider is called.
     */
    private BillingStorePersistenceProvider mProvider;
    /**
     * Stays null when the app defines no such string resource. The publication purchase, price
     * update and restore calls then fail at once, without contacting the helper.
     */
    private String mItemGroupId = null;
    private SamsungIapHelper mBillingsHelper;

    private final Logger logger = LoggerFactory.getLogger(SamsungBillingStoreImpl.class);

    SamsungBillingStoreImpl() {
        final Context context = ApplicationManager.getInstance().getApplicationContext();
        mBillingsHelper = SamsungIapHelper.getInstance(context, MODE);

        // getIdentifier returns 0 when the package has no resource with this name and type, so the
        // group ID is optional.
        int resourceId = context.getResources().getIdentifier("samsung_store_group_id","string", context.getPackageName());
        if (resourceId != 0) {
            mItemGroupId = context.getResources().getString(resourceId);
        }
    }

    @Override
    public BillingStorePersistenceProvider getPersistenceProvider() {
        return mProvider;
    }

    @Override
    public void setPersistenceProvider(BillingStorePersistenceProvider provider) {
        this.mProvider = provider;
    }

    @Override
    public void launchPurchaseFlowForSubscription(final Subscription product, final BillingStore.CompletionHandler completion) {
    }

    @Override
    public void launchPurchaseFlowForPublication(final Publication product, final BillingStore.CompletionHandler completion) {
        // Held in a final local so that the nested inbox listener can match entries against it
        // after the payment callback arrives.
        final String productIdentifier = product.getProductIdentifier();

        if (mItemGroupId == null) {
            logger.error("Product " + product.getName() + " purchase failed", "item group ID is not set");
            completion.onFailure();
            return;
        }

        // The helper answers asynchronously, so completion is called from inside the listener and
        // not before this method returns. There are three outcomes: already owned (look it up in
        // the inbox), any other error (fail), or success (record the payment).
        mBillingsHelper.startPayment(mItemGroupId, productIdentifier, true, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
                // already purchased: look the item up in the inbox instead
                if (_errorVO.getErrorCode() == -1003) {
                    // Asks for the whole inbox of the group. Only the first entry whose item ID
                    // equals the product identifier is used.
                    mBillingsHelper.getItemInboxList(mItemGroupId, 1, Integer.MAX_VALUE, "20000101", "20300101", new OnGetInboxListener() {
                        @Override
                        public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _inboxList) {
                            if (_errorVO.getErrorCode() != 0) {
                                logger.error(_errorVO.getErrorString(), _errorVO);
                                completion.onFailure();
                            } else {
                                InboxVo inbox = getInboxVOForProduct(productIdentifier, _inboxList);

                                if (inbox == null) {
                                    logger.error("Cannot find InboxVO for product " + productIdentifier, _inboxList);
                                    completion.onFailure();
                                } else {
                                    // An inbox entry carries no purchase ID, so the overload for
                                    // InboxVo records the purchase with a null ID.
                                    processPurchasedPublication(product, inbox);
                                    completion.onSuccess();
                                }
                            }
                        }
                    });
                }
                else if (_errorVO.getErrorCode() != 0) {
                    logger.error(_errorVO.getErrorString(),_errorVO);
                    completion.onFailure();
                } else {
                    // A completed payment is recorded with the purchase ID that the helper
                    // returned.
                    processPurchasedPublication(product, _purchaseVO);
                    completion.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateProductPrices(final List<String> productIdentifiers, final BillingStore.ProductPricesType type, final BillingStore.CompletionHandler completionHandler) {
        if (mItemGroupId == null) {
            completionHandler.onFailure();
            return;
        }

        // Requests every item of the group, from index 1 up to Integer.MAX_VALUE. Only items that
        // match local records end up with prices.
        mBillingsHelper.getItemList(mItemGroupId, 1, Integer.MAX_VALUE, "10", 0, new OnGetItemListener() {
            @Override
            public void onGetItem(ErrorVo _errorVO, ArrayList<ItemVo> _itemList) {
                if( _errorVO.getErrorCode() != 0 ) {
                    logger.error(_errorVO.getErrorString(), _errorVO);
                    completionHandler.onFailure();
                }
                else {
                    // Overwrites the Price rows of every returned item that matches a local
                    // publication or subscription before success is reported.
                    updateProductPricesFromInventory(productIdentifiers, _itemList);
                    // the list holds every item of the group: no further batch to ask for
                    completionHandler.onSuccess(0);
                }
            }
        });
    }

    @Override
    public void restorePurchases(final BillingStore.CompletionHandler completion) {
        if (mItemGroupId == null) {
            completion.onFailure();
            return;
        }

        mBillingsHelper.getItemInboxList(mItemGroupId, 1, Integer.MAX_VALUE, "20000101", "20300101", new OnGetInboxListener() {
            @Override
            public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _inboxList) {
                if (_errorVO.getErrorCode() != 0) {
                    logger.error(_errorVO.getErrorString(), _errorVO);
                    completion.onFailure();
                }
                else {
                    // purchaseProcessed becomes true when any inbox entry matches a local
                    // publication or subscription. subscrioptionAdded becomes true for every
                    // subscription entry, whether it matches or not.
                    boolean purchaseProcessed = false;
                    boolean subscrioptionAdded = false;

                    for(InboxVo iv : _inboxList) {
                        String productId = iv.getItemId();

                        // "01": product, "02": subscription
                        if ("01".equals(iv.getType())) {
                            Publication pub = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productId);

                            if (pub != null) {
                                processPurchasedPublication(pub, iv);

                                purchaseProcessed = true;
                            }
                        }
                        else if ("02".equals(iv.getType())) {

                            final Subscription sub = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getSubscriptionWithProductIdentifier(productId);

                            if (sub != null) {
                                processPurchasedSubscription(sub, iv );
                                subscrioptionAdded = true;
                                purchaseProcessed = true;
                            }
                            else {
                                // An unmatched subscription still sets the flag. For example, an
                                // inbox holding one unknown "02" item and nothing else gives
                                // subscrioptionAdded true and purchaseProcessed false, so no event
                                // is posted and the subscription store is not asked to delete
                                // anything.
                                subscrioptionAdded = true;
                            }
                        }
                    }

                    // If the inbox had any subscription entry, the result is whether anything
                    // matched. If it had only matched publications, the result is true. In every
                    // other case the subscription store decides.
                    boolean areActiveSubscriptions = false;
                    if (subscrioptionAdded) {
                        areActiveSubscriptions = purchaseProcessed;
                    }
                    else if (purchaseProcessed) {
                        areActiveSubscriptions = true;
                    }
                    else {
                        // Reached only when the inbox has no "02" entries and no "01" entry
                        // matched a local publication, which includes an empty inbox. The boolean
                        // returned by the store call decides whether the event is posted.
                        areActiveSubscriptions =  LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).deleteAllSubscriptionIntervalsBecouseWeDidNotFoundAnyPurchasedSubscriptionWhenRestoringHACK();
                    }

                    // if anything was restored -> publish BillingPurchasesRestoredEvent to be processed by clients
                    if( areActiveSubscriptions  ) {
                        EventBus eventBus = EventBus.getDefault();
                        eventBus.post(new BillingPurchasesRestoredEvent());
                    }

                    if (completion != null) {
                        completion.onSuccess();
                    }
                }
            }
        });
    }

    private void processPurchasedSubscription(final Subscription subscription, InboxVo inboxVO) {
    }


    /**
     * Handles a fresh payment. The publication is saved with the Samsung non-consumable type, then
     * a PurchaseInfo with the purchase ID, item ID, purchase time in epoch milliseconds and raw
     * JSON goes to the provider.
     */
    private void processPurchasedPublication(Publication publication, PurchaseVo purchaseVO) {
        publication.setPurchaseTypeEnum(PurchaseType.SAMSUNG_NON_CONSUMABLE);
        publication.update();

        String purchaseDateString = purchaseVO.getPurchaseDate();

        // A new formatter is built on each call because SimpleDateFormat holds parse state and is
        // not thread-safe. Locale.US keeps parsing independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date purchaseDate = null;
        try {
            purchaseDate = sdf.parse(purchaseDateString);
        } catch (ParseException e) {
            // A date string that does not match DATE_FORMAT falls back to the current time, so the
            // record always carries a time.
            purchaseDate = new Date();
        }

        PurchaseInfo info = new PurchaseInfo(purchaseVO.getPurchaseId(),
                purchaseVO.getItemId(), purchaseDate.getTime(), purchaseVO.getJsonString() );
        mProvider.recordPurchase(info);
    }

    /**
     * Year, month and day separated by dots, followed by a 24-hour time; both
     * processPurchasedPublication overloads parse with it.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    /**
     * Same steps as the overload for PurchaseVo, but the data comes from an inbox entry, so the
     * recorded purchase ID is null.
     */
    private void processPurchasedPublication(Publication publication, InboxVo inboxVO) {
        publication.setPurchaseTypeEnum(PurchaseType.SAMSUNG_NON_CONSUMABLE);
        publication.update();

        String purchaseDateString = inboxVO.getPurchaseDate();

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date purchaseDate = null;
        try {
            purchaseDate = sdf.parse(purchaseDateString);
        } catch (ParseException e) {
            purchaseDate = new Date();
        }

        PurchaseInfo info = new PurchaseInfo(null, inboxVO.getItemId(), purchaseDate.getTime(), inboxVO.getJsonString() );
        mProvider.recordPurchase(info);
    }

    /**
     * For each store item, every local publication of type "01" or subscription of type "02" with
     * that item ID gets the store's price text and has its dirty flag cleared. Items of any other
     * type are skipped, and so are IDs with no local match.
     */
    private void updateProductPricesFromInventory(List<String> productIdentifiers, ArrayList<ItemVo> inventory) {
        final DaoSession daoSession =  LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession();
        final PriceDao priceDao = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getPriceDao();

        for (ItemVo iv : inventory) {
            String productId = iv.getItemId();

            if (iv.getType().equals("01")) {
                List<Publication> publicationList = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getAllPublicationsWithProductIdentifier(productId, daoSession);

                for(Publication pub : publicationList) {
                    Price price = pub.getPrice();

                    if (price == null) {
                        price = new Price();

                        // The new Price is inserted first so it gets its row key, which greenDAO
                        // writes back after the insert, before the publication is linked to it.
                        priceDao.insert(price);

                        pub.setPrice(price);

                        // The link is set on both sides, and the publication is saved so its price
                        // reference is stored.
                        price.setPublication(pub);
                        pub.update();
                    }

                    price.setValue(iv.getItemPriceString());
                    // Clearing the dirty flag marks the value as freshly taken from the store.
                    price.setIsDirty(false);
                    price.update();
                }
            }
            else if (iv.getType().equals("02")) {
                List<Subscription> subscriptionList = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getAllSubscriptionsWithProductIdentifier(productId, daoSession);

                for(Subscription subscription : subscriptionList) {
                    Price price = subscription.getPrice();

                    if (price == null) {
                        price = new Price();

                        // As for publications, the Price is inserted before linking so it already
                        // has a key when setPrice stores the reference.
                        priceDao.insert(price);

                        subscription.setPrice(price);

                        price.setSubscription(subscription);
                        subscription.update();
                    }

                    price.setValue(iv.getItemPriceString());
                    price.setIsDirty(false);
                    price.update();
                }
            }
        }
    }

    /**
     * Linear search that returns the first entry with a matching item ID. It returns null when
     * nothing matches or the list is empty.
     */
    private InboxVo getInboxVOForProduct(String productId, ArrayList<InboxVo> inboxVOArrayList ) {
        for(InboxVo iv : inboxVOArrayList) {
            if (iv.getItemId().equals(productId)) {
                return iv;
            }
        }

        return null;
    }
}
