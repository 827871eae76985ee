package com.brisanor.android.lcmn.billing;

import com.android.billingclient.api.PlayAccount;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.events.PricesUpdatedEvent;
import com.brisanor.android.ve.ServerTestCase;
import com.sec.android.iap.lib.helper.SamsungAccount;

import org.junit.After;

import de.greenrobot.event.EventBus;

/**
 * Opens the base library (the one showing the subscription and restore items) on a cold start,
 * as a notification does, and waits for the price fetch its sync starts.
 */
public abstract class BillingTestCase extends ServerTestCase {

    public static class Events {
        public int prices;
        public int restored;

        public void onEventMainThread(PricesUpdatedEvent event) {
            prices++;
        }

        public void onEventMainThread(BillingPurchasesRestoredEvent event) {
            restored++;
        }
    }

    protected final Events events = new Events();

    @After
    public void unpaid() {
        PlayAccount.reset();
        SamsungAccount.reset();
    }

    protected void openLibrary() throws Exception {
        EventBus.getDefault().register(events);
        buildBaseLibrary(() -> events.prices > 0);
    }

    /** Syncs again and waits for the price fetch that follows. */
    protected void sync() {
        int prices = events.prices;
        library.performSync();
        waitFor(() -> events.prices > prices);
    }

    protected static BillingStore store() {
        return LibraryCpgManager.getInstance().getEntity(BillingStore.class);
    }
}
