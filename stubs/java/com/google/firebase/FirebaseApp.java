/*
 * Stand-in for Firebase's FirebaseApp (its client needs Google's servers and project settings that
 * can't be had here). Holds the application context that the instance ID and messaging stand-ins use.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    /** The app made by initializeApp, or null before it. */
    public static synchronized FirebaseApp getInstance() {
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
