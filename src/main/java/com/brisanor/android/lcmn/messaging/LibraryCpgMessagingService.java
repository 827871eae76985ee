/*
 * Forwards two kinds of incoming push messages to app components. Each is posted onto the main
 * looper, so the work runs on the main thread and not on the thread that called the handler. A
 * content-available message starts a library sync, and a text message is handed on with its title
 * and the library activity class.
 */
package com.brisanor.android.lcmn.messaging;

import android.os.Handler;
import android.os.Looper;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.messaging.CpgMessagingService;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.managers.SyncManager;

public class LibraryCpgMessagingService extends CpgMessagingService {
    @Override
    protected void handleContentAvailableMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LibraryCpgManager.getInstance().getEntity(SyncManager.class).performSync(getBaseContext());
            }
        });
    }

    @Override
    protected void handleReceivedTextMessage(final String message, final String title) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApplicationManager.getInstance().handleReceivedTextMessage(message, title, getBaseContext(), LibraryActivity.class);
            }
        });
    }
}
