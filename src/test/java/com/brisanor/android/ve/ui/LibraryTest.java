/*
 * Tests the viewer library's grid, tags, sync, action bar and new-issue notification against the
 * running content server. grid and names read the grid adapter of any LibraryActivity. The same
 * checks therefore work on the library opened by openLibraryAs, on a rebuilt one and on one
 * started from a notification. Server data is changed with editData before a sync to see how the
 * library takes new, renamed and moved publications and a changed password. Waits poll until the
 * background sync or image loading shows in the views.
 */
package com.brisanor.android.ve.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationTag;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.lcmn.stores.DeviceStore;
import com.brisanor.android.lcmn.stores.PublicationTagsStore;
import com.brisanor.android.lcmn.stores.TagsStore;
import com.brisanor.android.lcmn.ui.LibraryItemView;
import com.brisanor.android.lcmn.ui.TagsRecyclerView;
import com.brisanor.android.lcmn.ui.adapters.LibraryBaseAdapter;
import com.brisanor.android.ve.ServerTestCase;
import com.brisanor.android.ve.managers.SyncTest;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.managers.ViewerSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends ServerTestCase {

    private static GridView grid(LibraryActivity library) {
        return library.findViewById(R.id.library_grid_view);
    }

    /**
     * Collects names in adapter order; the adapter's items are Publication records.
     */
    private static List<String> names(LibraryActivity library) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid(library).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Publication) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void libraryShowsTitlePublicationsAndTagsNarrowIt() {
        ViewerLibraryActivity library = openLibraryAs("guest", "guest").get();
        // Six publications of the signed-in title appear; the test issue and a publication of the
        // other title are left out.
        assertEquals(6, names(library).size());
        assertFalse(names(library).contains("Courier Test Issue"));
        assertFalse(names(library).contains("Garden Monthly 1"));

        View cell = cell(0);
        assertEquals("Courier No. 4", ((TextView) cell.findViewById(R.id.action_title)).getText().toString());
        assertEquals(library.getString(R.string.Library_DownloadButton_Title), buttonText(cell));
        ImageView cover = cell.findViewById(R.id.cover_image);
        // Covers load asynchronously, so the cell is polled until its image view has a drawable.
        waitFor(() -> cover.getDrawable() != null);

        // A row recycled before its earlier placeholder arrives keeps its new item's placeholder.
        LibraryBaseAdapter adapter = (LibraryBaseAdapter) grid(library).getAdapter();
        ((Publication) adapter.getItem(1)).setCoverAspectRatio(0.5);
        // Binds item 0 to a new row and records its placeholder width once that placeholder
        // arrives.
        LibraryItemView row = (LibraryItemView) adapter.getView(0, null, grid(library));
        waitFor(() -> row.getPlaceholderImage().getDrawable() != null);
        int width = ((BitmapDrawable) row.getPlaceholderImage().getDrawable()).getBitmap().getWidth();
        // Rebinds the same row to item 1, whose aspect ratio of 0.5 calls for a different
        // placeholder, and straight back to item 0 before that placeholder can land.
        adapter.getView(1, row, grid(library));
        adapter.getView(0, row, grid(library));
        // Waits a full second of wall time so that a late placeholder for item 1 has had time to
        // arrive before the widths are compared.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(width, ((BitmapDrawable) row.getPlaceholderImage().getDrawable()).getBitmap().getWidth());

        TagsRecyclerView tags = library.findViewById(R.id.library_tags_recycler_view);
        View culture = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("#Culture".contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                culture = tags.getChildAt(i);
            }
        }
        // The touch point is the horizontal middle of the Culture chip, 5 pixels down. Only an
        // ACTION_UP is sent, and that is enough for the tag list to select the chip.
        float x = culture.getLeft() + culture.getWidth() / 2f;
        tags.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0));
        // Selecting the tag narrows the grid to three publications, among them the special issue,
        // and saves tag ID 2 as the last selection.
        waitFor(() -> names(library).size() == 3);
        assertTrue(names(library).contains("Courier Special"));
        assertEquals(2L, (long) TagsStore.readLastSelectedTagId());
        // The second stored publication-tag link is read back through the store by its ID and must
        // equal the DAO's row.
        PublicationTag link = PublicationTag.getDao().loadAll().get(1);
        assertEquals(link, LibraryCpgManager.getInstance().getEntity(PublicationTagsStore.class).getRecordWithId(link.getId()));

        // A newly built library restores the saved tag and so opens already narrowed to three.
        ViewerLibraryActivity again = Robolectric.buildActivity(ViewerLibraryActivity.class).setup().get();
        waitFor(() -> grid(again).getAdapter().getCount() > 0);
        assertEquals(3, names(again).size());
    }

    @Test
    public void syncStoresServerChangesAndRemovesUnlistedPublications() throws Exception {
        ViewerLibraryActivity library = openLibraryAs("guest", "guest").get();
        // The sign-in sync has stored a device and the application configuration, whose login
        // service URL ends in login-service.
        assertNotNull(LibraryCpgManager.getInstance().getEntity(DeviceStore.class).anyDevice());
        assertTrue(LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration().getLoginServiceURL().endsWith("login-service"));

        // Renames the first issue and moves the second to title 2; each edit needs the exact JSON
        // text to match.
        editData("publications.json", "\"name\": \"Courier No. 1\"", "\"name\": \"Courier No. 1 (revised)\"");
        editData("publications.json", "\"titleId\": 1, \"appStoreProductIdentifier\": \"demo.courier.issue02\"", "\"titleId\": 2, \"appStoreProductIdentifier\": \"demo.courier.issue02\"");
        library.performSync();
        waitFor(() -> names(library).contains("Courier No. 1 (revised)"));
        // The moved issue leaves the store as well as the grid.
        assertFalse(names(library).contains("Courier No. 2"));
        assertNull(publication("demo.courier.issue02"));
    }

    @Test
    public void failedSignInAgainLeavesTheServersMessage() throws Exception {
        openLibraryAs("guest", "guest");
        editData("users.json", "\"password\": \"guest\"", "\"password\": \"changed\"");
        // Expiring the guest's sessions forces the next sync to sign in again, and that sign-in
        // now fails with the changed password.
        server.expireSessions("guest");
        ViewerCpgManager.getInstance().getEntity(ViewerSyncManager.class).performSync();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The username or password is incorrect.", message.getText().toString());
        // The failed re-sign-in shows the server's message but leaves the user logged in locally.
        assertTrue(auth().isUserLoggedIn());
    }

    @Test
    public void actionBarAndMenuFollowGuestAndSignedInUser() {
        ViewerLibraryActivity guest = openLibraryAs("guest", "guest").get();
        assertEquals("Viewer", guest.getSupportActionBar().getTitle().toString());
        MenuItem login = shadowOf(guest).getOptionsMenu().findItem(R.id.library_action_login);
        assertTrue(login.isVisible());
        // For a guest the login item shows the close icon; the subscription, restore and settings
        // items are hidden and info is shown.
        assertEquals(com.brisanor.android.ve.R.drawable.ic_close, shadowOf(login.getIcon()).getCreatedFromResId());
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.library_action_subscription).isVisible());
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.library_action_restore_purchases).isVisible());
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.library_action_settings).isVisible());
        assertTrue(shadowOf(guest).getOptionsMenu().findItem(R.id.library_action_info).isVisible());

        // Back from a guest library logs out and returns to the welcome screen.
        guest.onBackPressed();
        assertFalse(auth().isUserLoggedIn());
        assertEquals(ViewerActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        ViewerLibraryActivity alice = openLibraryAs("alice", "wonderland").get();
        // A signed-in user's name becomes the action bar title, and the login item shows the
        // logout icon.
        assertEquals("alice", alice.getSupportActionBar().getTitle().toString());
        MenuItem logout = shadowOf(alice).getOptionsMenu().findItem(R.id.library_action_login);
        assertEquals(R.drawable.library_ic_logout, shadowOf(logout.getIcon()).getCreatedFromResId());
    }

    @Test
    public void newIssueNotificationOpensTheLibrary() throws Exception {
        // The library is paused and stopped, so it is not in the foreground when the sync finds
        // the new issue.
        openLibraryAs("guest", "guest").pause().stop();
        // Appends a new free issue with ID 107 for title 1 right after the last garden entry,
        // reusing the first issue's cover and folder.
        editData("publications.json", "\"folder\": \"garden-02\", \"tags\": [4]}", "\"folder\": \"garden-02\", \"tags\": [4]},"
                + " {\"id\": 107, \"titleId\": 1, \"appStoreProductIdentifier\": \"demo.courier.issue05\", \"name\": \"Courier No. 5\","
                + " \"isFree\": true, \"isSandbox\": false, \"clearedForSale\": true, \"releaseDate\": \"2024-10-15\", \"cover\": \"courier-01.png\", \"folder\": \"courier-01\", \"tags\": [1]}");
        SyncTest.SyncEvents events = new SyncTest.SyncEvents();
        // SyncEvents is registered on the default EventBus and collects sync events; a non-empty
        // list means the sync has reported back.
        EventBus.getDefault().register(events);
        Application app = RuntimeEnvironment.getApplication();
        ViewerCpgManager.getInstance().getEntity(ViewerSyncManager.class).performSync(app);
        waitFor(() -> !events.received.isEmpty());

        // The first notification's content intent targets LibraryActivity and carries the new
        // issue's product identifier with the new-publication flag set.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("demo.courier.issue05", intent.getStringExtra("product-identifier"));
        assertTrue(intent.getBooleanExtra("new_publication_available", false));

        // A library started from that intent selects the new issue in its grid.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        waitFor(() -> grid(library).getAdapter().getCount() > 0);
        Publication shown = (Publication) grid(library).getAdapter().getItem(grid(library).getSelectedItemPosition());
        assertEquals("demo.courier.issue05", shown.getProductIdentifier());
    }
}
