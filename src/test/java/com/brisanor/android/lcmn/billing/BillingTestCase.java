package com.brisanor.android.lcmn.billing;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.PlayAccount;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.events.PricesUpdatedEvent;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.ve.ServerTestCase;
import com.sec.android.iap.lib.helper.SamsungAccount;

import org.junit.After;
import org.robolectric.Robolectric;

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

    protected LibraryActivity library;
    protected final Events events = new Events();

    @After
    public void unpaid() {
        PlayAccount.reset();
        SamsungAccount.reset();
    }

    protected void openLibrary() throws Exception {
        publishDataLater();
        EventBus.getDefault().register(events);
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        GridView grid = library.findViewById(R.id.library_grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0 && events.prices > 0);
    }

    /** Syncs again and waits for the price fetch that follows. */
    protected void sync() {
        int prices = events.prices;
        library.performSync();
        waitFor(() -> events.prices > prices);
    }

    protected static Publication publication(String productIdentifier) {
        return LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);
    }

    protected View actionButton(String productIdentifier) {
        GridView grid = library.findViewById(R.id.library_grid_view);
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if (((Publication) grid.getAdapter().getItem(position)).getProductIdentifier().equals(productIdentifier)) {
                final int shown = position;
                grid.setSelection(position);
                waitFor(() -> grid.getFirstVisiblePosition() <= shown && shown <= grid.getLastVisiblePosition());
                return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.action_button);
            }
        }
        throw new AssertionError(productIdentifier + " is not in the library");
    }

    protected String button(String productIdentifier) {
        return ((TextView) actionButton(productIdentifier).findViewById(R.id.base_action_button_text)).getText().toString();
    }
}
