/*
 * Runs the billing flows with the Samsung store picked instead of the default one. SamsungAccount
 * sets which items are sold and which sit in the account's inbox. Before each test the application
 * context is swapped for one whose resources answer billing_store_impl with the Samsung value. The
 * swap lasts only while the BillingStore entity is created, then the original context is restored.
 * The tests rely on the store made then being the one the library keeps.
 */
package com.brisanor.android.lcmn.billing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.sec.android.iap.lib.helper.SamsungAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Samsung store, as an app shipping billing_store_impl "samsung-store" picks it. Its stand-in
 * has no payment screen: a purchase ends cancelled, or "already purchased" for an item in the
 * account's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungBillingTest extends BillingTestCase {

    private static final String ISSUE04 = "demo.courier.issue04";
    private static final String MONTH = "demo.courier.subscription.month";

    @Before
    public void shipTheSamsungStore() {
        // The original context, put back once the store exists.
        Context app = ApplicationManager.getInstance().getApplicationContext();
        // These resources answer only the store setting with the Samsung value and pass every
        // other string through.
        Resources samsung = answering(app.getResources(), R.string.billing_store_impl, "samsung-store");
        ApplicationManager.getInstance().setApplicationContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return samsung;
            }
        });
        // getEntity creates the billing store while the wrapped context is current, so it reads
        // the Samsung setting; restoring the context afterwards leaves that store in place.
        LibraryCpgManager.getInstance().getEntity(BillingStore.class);
        ApplicationManager.getInstance().setApplicationContext(app);
    }

    @Test
    public void pricesComeFromTheItemListAndTheFetchEnds() throws Exception {
        openLibrary();
        // Nothing is sold yet, so the issue has no price.
        assertEquals("Soon", buttonText(cell(ISSUE04)));

        SamsungAccount.sells(ISSUE04, "01", "1,99 €");
        SamsungAccount.sells(MONTH, "02", "4,99 €");
        // Items registered after opening are priced only by the fetch that follows this sync.
        sync();
        assertEquals("Buy 1,99 €", buttonText(cell(ISSUE04)));
        assertEquals("4,99 €", LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getSubscriptionWithProductIdentifier(MONTH).getPrice().getValue());
    }

    @Test
    public void buyingEndsCancelledUnpaidAndUnlocksAnItemAlreadyBought() throws Exception {
        SamsungAccount.sells(ISSUE04, "01", "1,99 €");
        openLibrary();
        // Sold but not in the inbox, the purchase ends without payment, so the issue stays
        // unbought and priced.
        button(cell(ISSUE04)).performClick();
        waitFor(() -> true);
        assertEquals(PurchaseType.NONE, publication(ISSUE04).getPurchaseTypeEnum());
        assertEquals("Buy 1,99 €", buttonText(cell(ISSUE04)));

        // With the item in the inbox the next purchase ends as already purchased, which unlocks it
        // and starts its download.
        SamsungAccount.bought(ISSUE04, "01");
        button(cell(ISSUE04)).performClick();
        waitFor(() -> publication(ISSUE04).getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals(PurchaseType.SAMSUNG_NON_CONSUMABLE, publication(ISSUE04).getPurchaseTypeEnum());
        // The stored transaction keeps a receipt built from the inbox entry.
        assertTrue(store().getPersistenceProvider().getLatestTransactionForProductIdentifier(ISSUE04).getTransactionReceipt().contains("2024.10.01"));
        assertEquals("Read", buttonText(cell(ISSUE04)));
    }

    @Test
    public void restoreAppliesTheInbox() throws Exception {
        openLibrary();
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        // The first restore runs with an empty inbox and changes nothing.
        waitFor(() -> events.restored == 1);
        assertEquals("Soon", buttonText(cell(ISSUE04)));

        SamsungAccount.bought(ISSUE04, "01");
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> events.restored == 2);
        assertEquals(PurchaseType.SAMSUNG_NON_CONSUMABLE, publication(ISSUE04).getPurchaseTypeEnum());
        // Restore grants the purchase but downloads nothing, so the button shows Download rather
        // than Read.
        assertEquals("Download", buttonText(cell(ISSUE04)));
    }
}
