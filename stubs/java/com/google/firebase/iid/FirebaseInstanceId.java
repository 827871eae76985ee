/*
 * Stand-in for Firebase's FirebaseInstanceId (its client needs Google's servers and project settings
 * that can't be had here). The token is made once per installation and kept in the app's shared
 * preferences; it is null before FirebaseApp.initializeApp. No network.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFERENCES_NAME = "com.google.firebase.iid";
    private static final String TOKEN_KEY = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null)
            return null;

        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN_KEY, token).commit();
        }
        return token;
    }
}
