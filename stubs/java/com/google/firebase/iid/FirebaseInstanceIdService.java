/*
 * Stand-in for Firebase's FirebaseInstanceIdService (its client needs Google's servers and project
 * settings that can't be had here). Started with the action INSTANCE_ID_EVENT, it calls onTokenRefresh
 * on a worker thread.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when the token has changed; subclasses read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null && INSTANCE_ID_EVENT.equals(intent.getAction()))
                    onTokenRefresh();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
