/*
 * Exercises the welcome screen's sign-in and guest paths and the library's logout item against the
 * running content server. Each test builds a fresh ViewerActivity, keeps it in the welcome field
 * and drives it through signInWith or its guest button. nextActivity then reads which activity
 * welcome started. Results are read back from the authentication manager and the title store. One
 * test stops the server and restarts it on the same port in a finally block.
 */
package com.brisanor.android.ve.managers.authentication;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.stores.TitleStore;
import com.brisanor.android.ve.ServerTestCase;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.stores.ViewerTitleStore;
import com.brisanor.android.ve.ui.ViewerActivity;
import com.brisanor.android.ve.ui.ViewerLibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestCase {

    /**
     * Set by signInWith or directly by a test; nextActivity reads started intents from it, so it
     * must be assigned before nextActivity is called.
     */
    private ViewerActivity welcome;

    private AlertDialog signInWith(String username, String password) {
        welcome = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        welcome.findViewById(com.brisanor.android.ve.R.id.singInButton).performClick();
        // The positive button is disabled before any credentials are entered, so the assertion
        // fails fast if the prompt ever allows an empty submit.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        return submitLogin(username, password);
    }

    private Intent nextActivity() {
        // A one-element array lets the lambda store the intent it polled, because locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the value that ended
        // the wait is kept and returned instead of being asked for a second time.
        waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void signInWithUserFromDataOpensLibrary() {
        signInWith("alice", "wonderland");
        assertEquals(ViewerLibraryActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(auth().isUserLoggedIn());
        assertEquals("alice", auth().getUsername());
        assertNotNull(auth().getSessionId());
        // A successful sign-in also selects the desired title in the viewer's title store, whose
        // name is checked here.
        assertEquals("Daily Courier", ViewerCpgManager.getInstance().getEntity(ViewerTitleStore.class).getDesiredTitle().getName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        AlertDialog prompt = signInWith("alice", "queen");
        // The prompt stays the latest dialog until the server's refusal is shown, so a different
        // latest dialog means the answer has arrived.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != prompt);
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The username or password is incorrect.", message.getText().toString());
        assertFalse(auth().isUserLoggedIn());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsConnectionAlert() throws Exception {
        server.stop();
        try {
            AlertDialog prompt = signInWith("alice", "wonderland");
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != prompt);
            TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
            // The message text is passed as the assertion message, so a failure shows what the
            // alert actually said; with the server stopped the error reports a refused connection.
            assertTrue(message.getText().toString(), message.getText().toString().contains("refused"));
            assertFalse(auth().isUserLoggedIn());
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            // Restarted on the old port with the same data, so later tests find the server where
            // it was.
            server = ContentServer.start(server.port(), data);
        }
    }

    @Test
    public void guestButtonSignsInWithoutDialogAndCloseItemLogsOut() {
        welcome = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // The guest button reaches the library without any prompt and signs in under the guest
        // username.
        welcome.findViewById(com.brisanor.android.ve.R.id.libraryActionButton).performClick();
        Intent library = nextActivity();
        assertEquals(ViewerLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("guest", auth().getUsername());

        ViewerLibraryActivity activity = Robolectric.buildActivity(ViewerLibraryActivity.class, library).setup().get();
        // For a guest the login item logs out at once with no confirmation. It clears the session
        // and the stored title record and sends the user back to the welcome screen.
        shadowOf(activity).clickMenuItem(R.id.library_action_login);
        assertFalse(auth().isUserLoggedIn());
        assertNull(auth().getSessionId());
        assertNull(ViewerCpgManager.getInstance().getEntity(TitleStore.class).getRecordWithId(1L));
        assertEquals(ViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserConfirmsLogout() {
        signInWith("alice", "wonderland");
        Intent library = nextActivity();
        ViewerLibraryActivity activity = Robolectric.buildActivity(ViewerLibraryActivity.class, library).setup().get();
        shadowOf(activity).clickMenuItem(R.id.library_action_login);
        // A signed-in user instead gets a confirmation dialog and stays logged in until its
        // positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(auth().isUserLoggedIn());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(auth().isUserLoggedIn());
        assertNull(auth().getSessionId());
        assertEquals(ViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
