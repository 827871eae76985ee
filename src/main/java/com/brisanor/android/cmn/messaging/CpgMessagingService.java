/*
 * Sorts each incoming Firebase message into one of three cases, tested in order, and hands it to a
 * subclass hook. A collapse key of "content-available" calls handleContentAvailableMessage.
 * Otherwise a data entry "message" is passed as the text, with the app's label as the title.
 * Otherwise a notification payload supplies the title and body. Any other message is only printed.
 */
package com.brisanor.android.cmn.messaging;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public abstract class CpgMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The null check comes first so equals is never called on a missing key. This case wins
        // even when a "message" entry or a notification is also present.
        if (remoteMessage.getCollapseKey() != null && remoteMessage.getCollapseKey().equals("content-available")) {
            this.handleContentAvailableMessage();
        }
        else if (remoteMessage.getData().containsKey("message")) {
            String text = remoteMessage.getData().get("message");
            String title = getApplicationName(getBaseContext());
            this.handleReceivedTextMessage(text, title);
        }
        else if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String title = notification.getTitle();
            String body = notification.getBody();
            this.handleReceivedTextMessage(body, title);
        }
        else {
            // We don't handle any other kinds of message.
            System.out.println("Unknown message type: " + remoteMessage.getMessageType());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    protected String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel is
        // used. A nonzero id is resolved through the context.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    protected abstract void handleContentAvailableMessage();

    protected abstract void handleReceivedTextMessage(final String message, final String title);
}
