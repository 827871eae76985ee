/*
 * Runs the library against the Play billing client, with PlayAccount setting what the store sells,
 * what the account owns and which payments are pending. The tests check prices on the cells,
 * purchases, pending payments, the subscription dialog and restore. openLibrary waits for the
 * first price fetch, so items sold before it are priced at once and items sold afterwards need
 * sync. waitFor(() -> true) skips its loop and only idles the main looper, letting posted
 * callbacks land before the assertions.
 */
package com.brisanor.android.lcmn.billing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.PlayAccount;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.billing.models.BillingTransaction;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.brisanor.android.lcmn.ui.PreviewDialogFragment;
import com.brisanor.android.lcmn.ui.SubscriptionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store the app ships (billing_store_impl "google-play"), unpaid and paid by the tests. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest extends BillingTestCase {

    /**
     * Product identifiers the library's publications and subscriptions carry; the same strings are
     * registered with PlayAccount.
     */
    private static final String ISSUE04 = "demo.courier.issue04";
    private static final String SPECIAL = "demo.courier.special";
    private static final String MONTH = "demo.courier.subscription.month";
    private static final String YEAR = "demo.courier.subscription.year";

    private static SubscriptionInterval activeInterval() {
        // Null when no stored interval covers the current time, which the tests read as no active
        // subscription.
        return LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getActiveSubscriptionIntervalForDate(new Date());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void pricesAreFetchedAfterEachSyncAndShownOnTheButtons() throws Exception {
        openLibrary();
        // No price: with market subscriptions on sale the cell points to them.
        assertEquals("Soon", buttonText(cell(ISSUE04)));
        assertEquals("Get for free", buttonText(cell("demo.courier.issue01")));
        // Clicking an unpriced issue explains in a dialog that it comes with a subscription,
        // instead of starting a purchase.
        button(cell(ISSUE04)).performClick();
        assertEquals("Courier No. 4 is not on sale. It comes with a subscription.",
                text(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)));

        // These are registered after the first fetch, so they only show once sync has fetched
        // again.
        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        PlayAccount.sells(MONTH, "subs", "4,99 €");
        sync();
        assertEquals("Buy 1,99 €", buttonText(cell(ISSUE04)));
        // The special is not sold on its own, so it stays on Soon even after the fetch.
        assertEquals("Soon", buttonText(cell(SPECIAL)));
        // The fetched subscription price is stored on the subscription record, not only shown.
        assertEquals("4,99 €", LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getSubscriptionWithProductIdentifier(MONTH).getPrice().getValue());
    }

    @Test
    public void buyingAPublicationUnlocksAndDownloadsItOnlyWhenPaid() throws Exception {
        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        openLibrary();
        // Sold but not owned, the purchase ends unpaid: the type stays NONE, the price stays on
        // the button and no transaction is stored.
        button(cell(ISSUE04)).performClick();
        waitFor(() -> true);
        assertEquals(PurchaseType.NONE, publication(ISSUE04).getPurchaseTypeEnum());
        assertEquals("Buy 1,99 €", buttonText(cell(ISSUE04)));
        assertNull(store().getPersistenceProvider().getLatestTransactionForProductIdentifier(ISSUE04));

        // Owning the item under an order id makes the next purchase succeed with that id.
        PlayAccount.owns(ISSUE04, "GPA.1");
        button(cell(ISSUE04)).performClick();
        waitFor(() -> publication(ISSUE04).getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals(PurchaseType.MARKET_NON_CONSUMABLE, publication(ISSUE04).getPurchaseTypeEnum());
        BillingTransaction transaction = store().getPersistenceProvider().getTransactionWithIdentifier("GPA.1");
        assertEquals(ISSUE04, transaction.getProductIdentifier());
        assertEquals("signature", transaction.getTransactionSignature());
        // The store must acknowledge the purchase as well as store it.
        assertTrue(PlayAccount.acknowledged(ISSUE04));
        assertEquals("Read", buttonText(cell(ISSUE04)));
    }

    @Test
    public void aPendingPaymentOrAnItemNoLongerSoldDoesNotUnlock() throws Exception {
        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        openLibrary();
        // The library keeps the price from the first fetch, but the item is no longer sold, so the
        // purchase fails and the button is unchanged.
        PlayAccount.reset();
        button(cell(ISSUE04)).performClick();
        waitFor(() -> true);
        assertEquals("Buy 1,99 €", buttonText(cell(ISSUE04)));

        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        // A payment that is still awaited.
        PlayAccount.awaits(ISSUE04, "GPA.5");
        button(cell(ISSUE04)).performClick();
        // A pending payment only marks the download state PENDING; it grants nothing and stores no
        // transaction.
        waitFor(() -> publication(ISSUE04).getDownloadStateEnum() == PublicationDownloadState.PENDING);
        assertEquals(PurchaseType.NONE, publication(ISSUE04).getPurchaseTypeEnum());
        assertNull(store().getPersistenceProvider().getTransactionWithIdentifier("GPA.5"));
        waitFor(() -> true);
        // After the looper runs again the state is still PENDING, so nothing completes it later.
        assertEquals(PublicationDownloadState.PENDING, publication(ISSUE04).getDownloadStateEnum());

        // The preview's button of a pending publication only closes the preview.
        cell(ISSUE04).findViewById(R.id.cover_image).performClick();
        // Tapping the cover opens the preview dialog as the content fragment.
        waitFor(() -> library.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreviewDialogFragment);
        library.findViewById(R.id.preview_item_button).performClick();
        // The preview is gone, with nothing else put in its place.
        waitFor(() -> library.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
    }

    @Test
    public void subscriptionItemListsTheSubscriptionsAndABoughtOneCoversThePublications() throws Exception {
        PlayAccount.sells(MONTH, "subs", "4,99 €");
        openLibrary();
        assertTrue(shadowOf(library).getOptionsMenu().findItem(R.id.library_action_subscription).isVisible());
        shadowOf(library).clickMenuItem(R.id.library_action_subscription);
        waitFor(() -> true);
        SubscriptionDialogFragment dialog = (SubscriptionDialogFragment) library.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("You have no active subscription.", text(dialog.getView().findViewById(R.id.subscription_info_text_view)));
        ViewGroup list = dialog.getView().findViewById(R.id.content_group);
        // Two rows: the sold monthly subscription with its price, and the yearly one, not sold,
        // marked Unavailable.
        assertEquals(2, list.getChildCount());
        assertEquals("One month", text(list.getChildAt(0).findViewById(R.id.subscriptionDateText)));
        assertEquals("Buy 4,99 €", buttonText(list.getChildAt(0)));
        assertEquals("Unavailable", buttonText(list.getChildAt(1)));
        // A restore event must leave the list at two rows, neither adding nor dropping any.
        EventBus.getDefault().post(new BillingPurchasesRestoredEvent());
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.subscriptionButton).performClick();
        waitFor(() -> true);
        // Not owned, the purchase fails and the dialog stays open with no subscription granted.
        assertTrue(dialog.isAdded());
        assertNull(activeInterval());

        PlayAccount.owns(MONTH, "GPA.2");
        list.getChildAt(0).findViewById(R.id.subscriptionButton).performClick();
        // Owned, the purchase closes the dialog and stores an interval tied to the order id.
        waitFor(() -> !dialog.isAdded());
        assertEquals(PurchaseType.MARKET_SUBSCRIPTION, activeInterval().getPurchaseTypeEnum());
        assertEquals("GPA.2", activeInterval().getBillingTransactionIdentifier());
        // With the subscription active, the issue sold on its own at a price now shows Download.
        assertEquals("Download", buttonText(cell(ISSUE04)));

        shadowOf(library).clickMenuItem(R.id.library_action_subscription);
        waitFor(() -> true);
        View reopened = library.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("You have an active subscription.", text(reopened.findViewById(R.id.subscription_info_text_view)));
        // With an active subscription the dialog lists no subscriptions to buy.
        assertEquals(0, ((ViewGroup) reopened.findViewById(R.id.content_group)).getChildCount());
        reopened.findViewById(R.id.manage_subs_button).performClick();
        // The manage button opens the store's subscription page for this app's package and the
        // monthly product.
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + library.getPackageName() + "&sku=" + MONTH,
                shadowOf(library).getNextStartedActivity().getDataString());
    }

    @Test
    public void restoreAppliesWhatTheAccountOwnsAndDropsALapsedSubscription() throws Exception {
        openLibrary();
        assertTrue(shadowOf(library).getOptionsMenu().findItem(R.id.library_action_restore_purchases).isVisible());
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        // events.restored counts restore events, so each restore waits for its own count: 1, 2,
        // then 3.
        waitFor(() -> events.restored == 1);
        assertEquals("Soon", buttonText(cell(ISSUE04)));

        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        PlayAccount.owns(ISSUE04, "GPA.3");
        PlayAccount.sells(YEAR, "subs", "39,99 €");
        PlayAccount.owns(YEAR, "GPA.4");
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> events.restored == 2);
        assertEquals(PurchaseType.MARKET_NON_CONSUMABLE, publication(ISSUE04).getPurchaseTypeEnum());
        assertEquals(PurchaseType.MARKET_SUBSCRIPTION, activeInterval().getPurchaseTypeEnum());
        // The special, not sold on its own, becomes downloadable through the yearly subscription.
        assertEquals("Download", buttonText(cell(SPECIAL)));

        // The account now owns nothing, as when the subscription has lapsed.
        PlayAccount.reset();
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> events.restored == 3);
        assertNull(activeInterval());
        assertEquals("Soon", buttonText(cell(SPECIAL)));
        // The lapsed subscription's interval is dropped and the special goes back to Soon, while
        // the issue bought outright keeps Download.
        assertEquals("Download", buttonText(cell(ISSUE04)));
    }

    @Test
    public void restoreSignsASignedInUserInAgain() throws Exception {
        openLibrary();
        shadowOf(library).clickMenuItem(R.id.library_action_login);
        submitLogin("alice", "wonderland");
        waitFor(() -> auth().isUserLoggedIn());
        // Keeps the session id so the test can see it change after restore.
        String session = auth().getSessionId();

        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        // Restore signs the user in again, which gives a new session id.
        waitFor(() -> !session.equals(auth().getSessionId()));
        assertTrue(auth().isUserLoggedIn());
        // The restore that signed in again posted its event once.
        assertEquals(1, events.restored);
    }
}
