/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (its client needs Google's servers
 * and project settings that can't be had here). Like Firebase, it takes each message as an Intent with
 * the action MESSAGING_EVENT and the message's fields as extras (see RemoteMessage) and, on a worker
 * thread, calls onMessageReceived, or onDeletedMessages when the extra "message_type" is
 * "deleted_messages".
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    if (MESSAGE_TYPE_DELETED.equals(extras.getString(RemoteMessage.MESSAGE_TYPE_KEY)))
                        onDeletedMessages();
                    else
                        onMessageReceived(new RemoteMessage(extras));
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
