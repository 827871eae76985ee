/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (its client needs Google's servers and project
 * settings that can't be had here). Made from the extras of the Intent that delivers the message:
 * "collapse_key", "message_type", "from", the notification's "gcm.notification.title" and
 * "gcm.notification.body"; every other string extra not starting with "google." or "gcm." is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String COLLAPSE_KEY = "collapse_key";
    static final String MESSAGE_TYPE_KEY = "message_type";
    static final String FROM_KEY = "from";
    static final String NOTIFICATION_TITLE_KEY = "gcm.notification.title";
    static final String NOTIFICATION_BODY_KEY = "gcm.notification.body";

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final String collapseKey;
    private final String messageType;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        collapseKey = extras.getString(COLLAPSE_KEY);
        messageType = extras.getString(MESSAGE_TYPE_KEY);

        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals(COLLAPSE_KEY) && !key.equals(MESSAGE_TYPE_KEY)
                    && !key.equals(FROM_KEY) && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }

        if (extras.containsKey(NOTIFICATION_TITLE_KEY) || extras.containsKey(NOTIFICATION_BODY_KEY))
            notification = new Notification(extras.getString(NOTIFICATION_TITLE_KEY), extras.getString(NOTIFICATION_BODY_KEY));
        else
            notification = null;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getMessageType() {
        return messageType;
    }
}
