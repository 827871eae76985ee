/*
 * Checks that a sync made with a session the server has expired signs in again and still ends with
 * one successful sync event. SyncEvents collects SyncEvent posts from EventBus and is also reused
 * by PushTest.
 */
package com.brisanor.android.ve.managers;

import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.ve.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestCase {

    public static class SyncEvents {
        public final List<SyncEvent> received = new ArrayList<>();

        /**
         * EventBus finds this method by its name and calls it on the main thread; the tests read
         * the list only after waiting for it to fill.
         */
        public void onEventMainThread(SyncEvent event) {
            received.add(event);
        }
    }

    /**
     * Registers before signing in, so any sync event from then on is collected.
     */
    private SyncEvents signInAsGuest() {
        SyncEvents events = new SyncEvents();
        EventBus.getDefault().register(events);
        auth().startUserLoginFlow("guest", "guest");
        waitFor(() -> auth().isUserLoggedIn());
        return events;
    }

    @Test
    public void expiredSessionSignsInAgainAndRepeatsTheSync() {
        SyncEvents events = signInAsGuest();
        String expiredSession = auth().getSessionId();
        assertEquals(1, server.expireSessions("guest"));

        ViewerCpgManager.getInstance().getEntity(ViewerSyncManager.class).performSync();
        waitFor(() -> !events.received.isEmpty());
        assertEquals(1, events.received.size());
        assertTrue(events.received.get(0).success);
        assertNotEquals(expiredSession, auth().getSessionId());
        assertTrue(auth().isUserLoggedIn());
    }
}
