package com.brisanor.android.lcmn.billing;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PlayAccount;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.billing.models.BillingTransaction;
import com.brisanor.android.lcmn.managers.authentication.AuthenticationManager;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.brisanor.android.lcmn.ui.SubscriptionDialogFragment;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store the app ships (billing_store_impl "google-play"), unpaid and paid by the tests. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest extends BillingTestCase {

    private static final String ISSUE04 = "demo.courier.issue04";
    private static final String SPECIAL = "demo.courier.special";
    private static final String MONTH = "demo.courier.subscription.month";
    private static final String YEAR = "demo.courier.subscription.year";

    private static BillingStore store() {
        return LibraryCpgManager.getInstance().getEntity(BillingStore.class);
    }

    private static SubscriptionInterval activeInterval() {
        return LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getActiveSubscriptionIntervalForDate(new Date());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void pricesAreFetchedAfterEachSyncAndShownOnTheButtons() throws Exception {
        openLibrary();
        // No price: with market subscriptions on sale the cell points to them.
        assertEquals("Soon", button(ISSUE04));
        assertEquals("Get for free", button("demo.courier.issue01"));
        actionButton(ISSUE04).performClick();
        assertEquals("Courier No. 4 is not on sale. It comes with a subscription.",
                text(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)));

        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        PlayAccount.sells(MONTH, "subs", "4,99 €");
        sync();
        assertEquals("Buy 1,99 €", button(ISSUE04));
        assertEquals("Soon", button(SPECIAL));
        assertEquals("4,99 €", LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getSubscriptionWithProductIdentifier(MONTH).getPrice().getValue());
    }

    @Test
    public void buyingAPublicationUnlocksAndDownloadsItOnlyWhenPaid() throws Exception {
        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        openLibrary();
        actionButton(ISSUE04).performClick();
        waitFor(() -> true);
        assertEquals(PurchaseType.NONE, publication(ISSUE04).getPurchaseTypeEnum());
        assertEquals("Buy 1,99 €", button(ISSUE04));
        assertNull(store().getPersistenceProvider().getLatestTransactionForProductIdentifier(ISSUE04));

        PlayAccount.owns(ISSUE04, "GPA.1");
        actionButton(ISSUE04).performClick();
        waitFor(() -> publication(ISSUE04).getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals(PurchaseType.MARKET_NON_CONSUMABLE, publication(ISSUE04).getPurchaseTypeEnum());
        BillingTransaction transaction = store().getPersistenceProvider().getTransactionWithIdentifier("GPA.1");
        assertEquals(ISSUE04, transaction.getProductIdentifier());
        assertEquals("signature", transaction.getTransactionSignature());
        assertTrue(PlayAccount.acknowledged(ISSUE04));
        assertEquals("Read", button(ISSUE04));
    }

    @Test
    public void aPendingPaymentOrAnItemNoLongerSoldDoesNotUnlock() throws Exception {
        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        openLibrary();
        PlayAccount.reset();
        actionButton(ISSUE04).performClick();
        waitFor(() -> true);
        assertEquals("Buy 1,99 €", button(ISSUE04));

        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        PlayAccount.awaits(ISSUE04, "GPA.5");
        actionButton(ISSUE04).performClick();
        waitFor(() -> publication(ISSUE04).getDownloadStateEnum() == PublicationDownloadState.PENDING);
        assertEquals(PurchaseType.NONE, publication(ISSUE04).getPurchaseTypeEnum());
        assertNull(store().getPersistenceProvider().getTransactionWithIdentifier("GPA.5"));
        waitFor(() -> true);
        assertEquals(PublicationDownloadState.PENDING, publication(ISSUE04).getDownloadStateEnum());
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
        assertEquals(2, list.getChildCount());
        assertEquals("One month", text(list.getChildAt(0).findViewById(R.id.subscriptionDateText)));
        assertEquals("Buy 4,99 €", text(list.getChildAt(0).findViewById(R.id.base_action_button_text)));
        assertEquals("Unavailable", text(list.getChildAt(1).findViewById(R.id.base_action_button_text)));

        list.getChildAt(0).findViewById(R.id.subscriptionButton).performClick();
        waitFor(() -> true);
        assertTrue(dialog.isAdded());
        assertNull(activeInterval());

        PlayAccount.owns(MONTH, "GPA.2");
        list.getChildAt(0).findViewById(R.id.subscriptionButton).performClick();
        waitFor(() -> !dialog.isAdded());
        assertEquals(PurchaseType.MARKET_SUBSCRIPTION, activeInterval().getPurchaseTypeEnum());
        assertEquals("GPA.2", activeInterval().getBillingTransactionIdentifier());
        assertEquals("Download", button(ISSUE04));

        shadowOf(library).clickMenuItem(R.id.library_action_subscription);
        waitFor(() -> true);
        View reopened = library.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("You have an active subscription.", text(reopened.findViewById(R.id.subscription_info_text_view)));
        assertEquals(0, ((ViewGroup) reopened.findViewById(R.id.content_group)).getChildCount());
        reopened.findViewById(R.id.manage_subs_button).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + library.getPackageName() + "&sku=" + MONTH,
                shadowOf(library).getNextStartedActivity().getDataString());
    }

    @Test
    public void restoreAppliesWhatTheAccountOwnsAndDropsALapsedSubscription() throws Exception {
        openLibrary();
        assertTrue(shadowOf(library).getOptionsMenu().findItem(R.id.library_action_restore_purchases).isVisible());
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> events.restored == 1);
        assertEquals("Soon", button(ISSUE04));

        PlayAccount.sells(ISSUE04, "inapp", "1,99 €");
        PlayAccount.owns(ISSUE04, "GPA.3");
        PlayAccount.sells(YEAR, "subs", "39,99 €");
        PlayAccount.owns(YEAR, "GPA.4");
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> events.restored == 2);
        assertEquals(PurchaseType.MARKET_NON_CONSUMABLE, publication(ISSUE04).getPurchaseTypeEnum());
        assertEquals(PurchaseType.MARKET_SUBSCRIPTION, activeInterval().getPurchaseTypeEnum());
        assertEquals("Download", button(SPECIAL));

        PlayAccount.reset();
        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> events.restored == 3);
        assertNull(activeInterval());
        assertEquals("Soon", button(SPECIAL));
        assertEquals("Download", button(ISSUE04));
    }

    @Test
    public void restoreSignsASignedInUserInAgain() throws Exception {
        openLibrary();
        shadowOf(library).clickMenuItem(R.id.library_action_login);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.login_credential_promt_alert_username)).setText("alice");
        ((EditText) prompt.findViewById(R.id.login_credential_promt_alert_password)).setText("wonderland");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The viewer's manager: it signs in at the content server.
        ViewerAuthenticationManager auth = (ViewerAuthenticationManager) LibraryCpgManager.getInstance().getEntity(AuthenticationManager.class);
        waitFor(auth::isUserLoggedIn);
        String session = auth.getSessionId();

        shadowOf(library).clickMenuItem(R.id.library_action_restore_purchases);
        waitFor(() -> !session.equals(auth.getSessionId()));
        assertTrue(auth.isUserLoggedIn());
        assertEquals(1, events.restored);
    }
}
