package com.brisanor.android.ve.managers.authentication;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.managers.authentication.AuthenticationManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.stores.PublicationStore;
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

    private LibraryActivity library;

    private AuthenticationManager auth() {
        return LibraryCpgManager.getInstance().getEntity(AuthenticationManager.class);
    }

    private AlertDialog logInWith(String username, String password) {
        shadowOf(library).clickMenuItem(R.id.library_action_login);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.login_credential_promt_alert_username)).setText(username);
        ((EditText) prompt.findViewById(R.id.login_credential_promt_alert_password)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return prompt;
    }

    /** The action button of the publication's cell, scrolled into view. */
    private View button(String productIdentifier) {
        GridView grid = library.findViewById(R.id.library_grid_view);
        int position = 0;
        while (!productIdentifier.equals(((Publication) grid.getAdapter().getItem(position)).getProductIdentifier())) {
            position++;
        }
        int wanted = position;
        grid.setSelection(wanted);
        waitFor(() -> grid.getFirstVisiblePosition() <= wanted && wanted <= grid.getLastVisiblePosition());
        return grid.getChildAt(wanted - grid.getFirstVisiblePosition()).findViewById(R.id.action_button);
    }

    private String buttonText(String productIdentifier) {
        return ((TextView) button(productIdentifier).findViewById(R.id.base_action_button_text)).getText().toString();
    }

    @Test
    public void printSubscriptionFromTheLoginServiceUnlocksIssuesOfItsDates() throws Exception {
        library = openBaseLibrary().get();
        assertEquals("Soon", buttonText("demo.courier.issue03"));
        logInWith("alice", "wonderland");
        waitFor(() -> auth().isUserLoggedIn());
        assertEquals("Download", buttonText("demo.courier.issue03"));
        assertEquals("Download", buttonText("demo.courier.special"));
        assertEquals("Soon", buttonText("demo.courier.issue04"));
        Publication issue03 = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier("demo.courier.issue03");
        button("demo.courier.issue03").performClick();
        waitFor(() -> issue03.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals(PurchaseType.EXTERNAL_SUBSCRIPTION, issue03.getPurchaseTypeEnum());

        shadowOf(library).clickMenuItem(R.id.library_action_login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !auth().isUserLoggedIn());
        assertNull(LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getPrintSubscription());
    }

    @Test
    public void refusedLoginShowsTheServicesMessage() throws Exception {
        library = openBaseLibrary().get();
        AlertDialog prompt = logInWith("alice", "queen");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("The username or password is incorrect.", message.getText().toString());
        assertFalse(auth().isUserLoggedIn());
        assertNull(auth().getUsername());
    }

    /**
     * The app with the "piano" strategy. The string resource can't change at run time, so the
     * application's resources, which the authentication manager reads it from, answer "piano".
     */
    public static class PianoStrategyApplication extends ViewerMultidexApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.authentication_strategy ? "piano" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    @Config(application = PianoStrategyApplication.class)
    public void pianoRefusesTheLogin() throws Exception {
        library = openBaseLibrary().get();
        AlertDialog prompt = logInWith("alice", "wonderland");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals(library.getString(R.string.UserLoginView_InvalidLoginAlert_Body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(auth().isUserLoggedIn());
        assertNull(LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getPrintSubscription());
    }
}
