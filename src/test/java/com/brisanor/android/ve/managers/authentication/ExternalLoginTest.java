/*
 * Drives the base library's login menu item under two authentication strategies and checks the
 * resulting login state, stored subscription and cell buttons. Each test opens the library through
 * inherited helpers and submits the prompt with logInWith. It then polls with waitFor until the
 * asynchronous login or logout has landed, and only then asserts. The nested application class
 * swaps in resources that answer a different strategy string, and the last test selects that class
 * through Robolectric's Config annotation.
 */
package com.brisanor.android.ve.managers.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.brisanor.android.ve.ServerTestCase;
import com.brisanor.android.ve.ViewerMultidexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base library's login item with the app's "external" strategy, the login service of the
 * content-server stand-in, and with the "piano" strategy, the Piano stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLoginTest extends ServerTestCase {

    /**
     * Opens the prompt from the library's options menu and hands it to submitLogin with the given
     * credentials. The returned dialog is the prompt itself, which callers compare with the latest
     * dialog to tell when a response alert has replaced it.
     */
    private AlertDialog logInWith(String username, String password) {
        shadowOf(library).clickMenuItem(R.id.library_action_login);
        return submitLogin(username, password);
    }

    @Test
    public void printSubscriptionFromTheLoginServiceUnlocksIssuesOfItsDates() throws Exception {
        // Before login the third issue's cell reads Soon. After login the subscription turns it
        // and the special issue to Download while the fourth issue stays Soon, so access follows
        // the subscription's dates rather than covering every issue.
        openBaseLibrary();
        assertEquals("Soon", buttonText(cell("demo.courier.issue03")));
        logInWith("alice", "wonderland");
        waitFor(() -> auth().isUserLoggedIn());
        assertEquals("Download", buttonText(cell("demo.courier.issue03")));
        assertEquals("Download", buttonText(cell("demo.courier.special")));
        assertEquals("Soon", buttonText(cell("demo.courier.issue04")));
        button(cell("demo.courier.issue03")).performClick();
        // A download made through the subscription records its purchase type as an external
        // subscription.
        waitFor(() -> publication("demo.courier.issue03").getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals(PurchaseType.EXTERNAL_SUBSCRIPTION, publication("demo.courier.issue03").getPurchaseTypeEnum());

        // With a user logged in, the same menu item brings up a dialog whose positive button logs
        // out; once logged out, the stored print subscription is cleared.
        shadowOf(library).clickMenuItem(R.id.library_action_login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !auth().isUserLoggedIn());
        assertNull(LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getPrintSubscription());
    }

    @Test
    public void refusedLoginShowsTheServicesMessage() throws Exception {
        openBaseLibrary();
        AlertDialog prompt = logInWith("alice", "queen");
        // The prompt returned by logInWith stays the latest dialog until the refusal alert
        // appears, so waiting for a different dialog waits for the service's answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("The username or password is incorrect.", message.getText().toString());
        // A refusal leaves neither a logged-in user nor a stored username.
        assertFalse(auth().isUserLoggedIn());
        assertNull(auth().getUsername());
    }

    @Test
    public void cancellingTheLoginPromptHidesTheKeyboard() throws Exception {
        openBaseLibrary();
        shadowOf(library).clickMenuItem(R.id.library_action_login);
        InputMethodManager keyboard = (InputMethodManager) library.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Waits for the prompt to show the keyboard first, so the final check proves cancelling
        // hid it rather than that it never appeared.
        waitFor(() -> shadowOf(keyboard).isSoftInputVisible());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /**
     * The app with the "piano" strategy. The string resource can't change at run time, so the
     * application's resources, which the authentication manager reads it from, answer "piano".
     */
    public static class PianoStrategyApplication extends ViewerMultidexApplication {
        /**
         * Built on the first call and reused afterwards, so every caller gets the same wrapped
         * Resources instance.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = answering(super.getResources(), R.string.authentication_strategy, "piano");
            }
            return resources;
        }
    }

    @Test
    @Config(application = PianoStrategyApplication.class)
    public void pianoRefusesTheLogin() throws Exception {
        openBaseLibrary();
        AlertDialog prompt = logInWith("alice", "wonderland");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        // Under this strategy the refusal appears as the alert's title, using the library's
        // generic invalid-login text rather than a message from the service.
        assertEquals(library.getString(R.string.UserLoginView_InvalidLoginAlert_Body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(auth().isUserLoggedIn());
        assertNull(LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getPrintSubscription());
    }
}
