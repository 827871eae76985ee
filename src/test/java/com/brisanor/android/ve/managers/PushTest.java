/*
 * Checks how the app handles Firebase push traffic. A content-available message runs a sync and
 * posts a notification for each new issue. A text message shows an alert while the library is in
 * front, or a notification otherwise, and a token refresh sends the new token to the content
 * server. deliver routes each intent to the single app service whose filter accepts it and runs
 * that service once; message builds a messaging intent from extras, and issue builds rows that the
 * first test inserts into publications.json.
 */
package com.brisanor.android.ve.managers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.ve.ServerTestCase;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages and token refreshes, delivered as Firebase does: an intent with Firebase's action
 * to the app's service whose intent filter takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestCase {

    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package keeps services of bundled libraries out of the
        // match, and the assertion requires exactly one receiver for each action.
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        // Creates the service and delivers the intent once, with start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static Intent message(String... extras) {
        Intent intent = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        // Extras come in key/value pairs: message("message", "Issue 5 is out") puts one extra, and
        // an odd count makes extras[i + 1] throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Builds one JSON row ending in a comma and a newline, so it can be inserted right after the
     * array's opening line. For example, issue(107, 5) describes product demo.courier.issue05
     * named Courier No. 5 with id 107; the number fills one digit of the identifier.
     */
    private static String issue(int id, int number) {
        return "  {\"id\": " + id + ", \"titleId\": 1, \"appStoreProductIdentifier\": \"demo.courier.issue0" + number + "\", \"name\": \"Courier No. " + number
                + "\", \"version\": 1.0, \"fileFormatVersion\": 1.0, \"isFree\": true, \"isSandbox\": false, \"clearedForSale\": true,"
                + " \"releaseDate\": \"2024-0" + number + "-15\", \"cover\": \"courier-01.png\", \"folder\": \"courier-01\", \"tags\": [1]},\n";
    }

    @Test
    public void contentAvailableMessageSyncsAndEachNewIssueNotificationOpensItsOwnIssue() throws Exception {
        openLibraryAs("guest", "guest");
        editData("publications.json", "[\n", "[\n" + issue(107, 5) + issue(108, 6));
        SyncTest.SyncEvents events = new SyncTest.SyncEvents();
        EventBus.getDefault().register(events);
        deliver(message("collapse_key", "content-available", "from", "sender"));
        waitFor(() -> !events.received.isEmpty());
        assertTrue(events.received.get(0).success);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String productIdentifier : new String[]{"demo.courier.issue05", "demo.courier.issue06"}) {
            // Each notification is posted under its publication's id, and its pending intent
            // carries the product identifier of that same issue.
            Notification notification = shadowOf(notifications).getNotification(publication(productIdentifier).getId().intValue());
            assertEquals(productIdentifier, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("product-identifier"));
        }
    }

    @Test
    public void textMessageShowsAnAlertInFrontOrANotificationThatOpensTheLibrary() throws Exception {
        ActivityController<LibraryActivity> controller = openBaseLibrary();
        deliver(message("message", "Issue 5 is out"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Issue 5 is out", alertMessage());

        // Pausing takes the library out of the front, so the next message is expected as a
        // notification with id 0 instead of an alert.
        controller.pause();
        deliver(message("gcm.notification.title", "News", "gcm.notification.body", "Issue 6 is out"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Issue 6 is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LibraryActivity.class.getName(), open.getComponent().getClassName());
        // Single top: the running library takes the intent.
        controller.newIntent(open).resume();
        waitFor(() -> true);
        assertEquals("Issue 6 is out", alertMessage());
    }

    private static String alertMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheContentServer() throws Exception {
        // Firebase keeps the new token where FirebaseInstanceId reads it, then says it changed.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE)
                .edit().putString("token", "refreshed-token").commit();
        deliver(new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT));
        waitFor(() -> server.pushTokens().stream().anyMatch(token -> "refreshed-token".equals(token.get("push_token"))));
    }
}
