/*
 * Follows publication downloads in the library from the first tap to the files on disk. It also
 * covers cancel and resume, broken archives, logout, deletion, automatic deletion, cover previews
 * and the background new-issue service. Tests sign in as guest, take publications from the grid's
 * adapter by position, and wait for the download states that the downloader sets in the
 * background. throttle edits the server's download rate so that intermediate states last long
 * enough to be seen. archiveOf, downloadedRow and downloaded reach the partial archive, the
 * downloaded-publication table and a prepared download directly, so tests can check or set up
 * state beneath the UI.
 */
package com.brisanor.android.ve.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.ui.CircleBar;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.managers.CoverpageDialogFragmentsManager;
import com.brisanor.android.lcmn.managers.NewIssueAvailableForDownloadService;
import com.brisanor.android.lcmn.models.PreviewDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PublicationPreview;
import com.brisanor.android.lcmn.stores.PublicationPreviewsStore;
import com.brisanor.android.lcmn.ui.PreviewDialogFragment;
import com.brisanor.android.lcmn.ui.adapters.PreviewsPagerAdapter;
import com.brisanor.android.ve.ServerTestCase;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.models.database.DownloadedPublication;
import com.brisanor.android.ve.stores.ViewerPersistentStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTestCase {

    /**
     * One day in milliseconds, 86,400,000; declared long so that multiplying it by a day count
     * stays in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Publication publication(int position) {
        // Position 0 is the first cell in the grid's current order; the adapter's items are the
        // Publication records themselves.
        return (Publication) grid().getAdapter().getItem(position);
    }

    private void throttle(int bytesPerSecond) throws Exception {
        // Replaces the zero rate in server.json, so it only takes effect while the data still
        // holds that exact text.
        editData("server.json", "\"downloadBytesPerSecond\": 0", "\"downloadBytesPerSecond\": " + bytesPerSecond);
    }

    private static File archiveOf(Publication publication) {
        // The partial archive sits in the application cache under the record ID plus a fixed
        // suffix, for example 7.publication.download for record 7. Bytes collect there while
        // downloading, and the file is gone once the publication's files are in place.
        return new File(ApplicationManager.getInstance().getApplicationCacheDirPath() + "/" + publication.getRecordId() + ".publication.download");
    }

    @Test
    public void downloadShowsProgressThenReadAndTheFilesAreInPlace() throws Exception {
        openLibraryAs("guest", "guest");
        Publication publication = publication(0);
        assertEquals("Download", buttonText(cell(0)));
        // At 600 bytes per second the transfer is slow enough for the downloading state, the
        // progress bar and the Cancel label to be seen.
        throttle(600);
        button(cell(0)).performClick();
        waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.DOWNLOADING);
        waitFor(() -> cell(0).findViewById(R.id.action_progress_bar).getVisibility() == View.VISIBLE);
        assertEquals("Cancel", buttonText(cell(0)));
        // Restoring the data lifts the throttle, and the same download runs on to the end.
        restoreData();
        waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals("Read", buttonText(cell(0)));
        assertTrue(new File(publication.getStorageRootFolder(), "publication.xml").exists());
        // Once finished, the archive has been removed and both publication.xml and the downloaded
        // row exist.
        assertFalse(archiveOf(publication).exists());
        assertNotNull(downloadedRow(publication));
    }

    @Test
    public void cancelKeepsTheCellReadyAndABrokenDownloadResumes() throws Exception {
        openLibraryAs("guest", "guest");
        Publication publication = publication(0);
        throttle(300);
        button(cell(0)).performClick();
        // Waits until some bytes have reached the archive, so the cancel happens mid-transfer.
        waitFor(() -> archiveOf(publication).length() > 0);
        // A second tap on the same button cancels, and the state changes at once without any wait.
        button(cell(0)).performClick();
        assertEquals(PublicationDownloadState.CANCELED, publication.getDownloadStateEnum());
        assertEquals("Download", buttonText(cell(0)));
        // Cancelling keeps the partial archive on disk for the next attempt.
        long kept = archiveOf(publication).length();
        assertTrue(kept > 0);

        button(cell(0)).performClick();
        // The third tap starts the download again; waiting past the kept length makes sure new
        // bytes have arrived before the server is stopped.
        waitFor(() -> archiveOf(publication).length() > kept);
        server.stop();
        try {
            // Stopping the server mid-transfer ends the download in ERROR but leaves the archive
            // holding what it had received.
            waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.ERROR);
            assertTrue(archiveOf(publication).length() > kept);
        } finally {
            server = ContentServer.start(server.port(), data);
        }
        restoreData();
        // With the server back and the throttle lifted, another tap completes the download and
        // unpacks publication.xml.
        button(cell(0)).performClick();
        waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertTrue(new File(publication.getStorageRootFolder(), "publication.xml").exists());
    }

    @Test
    public void aBrokenArchiveEndsInErrorAndIsNotResumed() throws Exception {
        openLibraryAs("guest", "guest");
        Publication publication = publication(0);
        File archive = archiveOf(publication);
        archive.getParentFile().mkdirs();
        // Fills the archive with zeros up to the publication's full size, so it matches by length
        // but holds no valid content. getSizeInBytes returns a boxed Long, which is unboxed before
        // the cast to an int array length.
        Files.write(archive.toPath(), new byte[(int) (long) publication.getSizeInBytes()]);
        button(cell(0)).performClick();
        waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.ERROR);
        // The failed archive is deleted rather than kept for resuming.
        assertFalse(archive.exists());
    }

    @Test
    public void downloadedStateSurvivesLogoutAndSignIn() {
        openLibraryAs("guest", "guest");
        button(cell(0)).performClick();
        waitFor(() -> publication(0).getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        // The record ID is kept to prove that the same record returns after signing in again.
        long recordId = publication(0).getRecordId();

        auth().logout();
        // Logout removes the title's publications from the store, here the fourth issue that sat
        // in cell 0.
        assertNull(publication("demo.courier.issue04"));
        openLibraryAs("guest", "guest");
        Publication again = publication("demo.courier.issue04");
        assertEquals(recordId, again.getRecordId());
        assertEquals(PublicationDownloadState.FINISHED, again.getDownloadStateEnum());
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesFilesAndRow() {
        openLibraryAs("guest", "guest");
        Publication publication = publication(0);
        button(cell(0)).performClick();
        waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED);

        // Builds the cell's long-press menu directly and runs its delete item, which asks for
        // confirmation before removing anything.
        ContextMenuBuilder menu = new ContextMenuBuilder(library);
        cell(0).createContextMenu(menu);
        menu.performIdentifierAction(R.id.delete, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming returns the state to NONE, removes the storage folder and the downloaded row,
        // and puts Download back on the cell.
        waitFor(() -> publication.getDownloadStateEnum() == PublicationDownloadState.NONE);
        assertFalse(publication.getStorageRootFolder().exists());
        assertNull(downloadedRow(publication));
        assertEquals("Download", buttonText(cell(0)));
    }

    @Test
    public void automaticDeleteRemovesUnlistedDownloadsReadOverAMonthAgo() {
        // Record IDs 901 and 902 are not among the server's publications. 40 days is over a month
        // and 10 is not, so only the first folder is removed once the library opens.
        File oldUnlisted = downloaded(901, 40);
        File recentUnlisted = downloaded(902, 10);
        openLibraryAs("guest", "guest");
        waitFor(() -> !oldUnlisted.exists());
        assertTrue(recentUnlisted.exists());
    }

    @Test
    public void coverTapOpensOnePreviewThatPagesThroughTheSample() throws Exception {
        // A page image that doesn't decode is left out; the pages after it are kept.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Inserts the undecodable preview ahead of the existing ones in the preview list served
        // for the publication in cell 1.
        editData("previews/courier-special/info.xml", "<previews>", "<previews><preview src=\"/img/none.png\"><title>None</title></preview>");
        openLibraryAs("guest", "guest");
        // Tapping the cover image, not the action button, opens the preview dialog fragment for
        // that publication.
        cell(1).findViewById(R.id.cover_image).performClick();
        waitFor(() -> library.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreviewDialogFragment);
        PreviewDialogFragment preview = (PreviewDialogFragment) library.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pages = preview.getView().findViewById(R.id.previews_pager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        // The store also holds two previews for the publication, matching the pager's page count.
        assertEquals(2, PublicationPreviewsStore.getInstance().getPreviewsViaPublication(publication(1)).size());
        pages.setCurrentItem(1);
        // Paging to the second preview moves the circle indicator to index 1.
        waitFor(() -> ((CircleBar) preview.getView().findViewById(R.id.preview_circle_bar)).getSelectedIndex() == 1);

        // Posting a preview event for the publication already on screen keeps the same fragment
        // rather than opening a second one.
        library.onEventMainThread(new com.brisanor.android.lcmn.events.PublicationPreviewEvent(publication(1)));
        assertTrue(preview == library.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // A preview taken out of the pager's list takes its page with it.
        List<PublicationPreview> shown = new ArrayList<>(PublicationPreviewsStore.getInstance().getPreviewsViaPublication(publication(1)));
        // A fresh adapter over a private copy of the stored list, so removing from the copy
        // touches only this pager.
        PreviewsPagerAdapter adapter = new PreviewsPagerAdapter(shown, library);
        pages.setAdapter(adapter);
        shown.remove(0);
        adapter.notifyDataSetChanged();
        assertEquals(1, pages.getChildCount());

        library.onBackPressed();
        waitFor(() -> !(library.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreviewDialogFragment));
        // Back closes the preview and shows the action bar again.
        assertTrue(library.getSupportActionBar().isShowing());

        // A publication no longer stored has no previews to show.
        Publication gone = new Publication();
        // This publication carries only a product identifier and is not in the store.
        gone.setProductIdentifier("demo.courier.gone");
        CoverpageDialogFragmentsManager.showPreview(gone);
        waitFor(() -> library.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreviewDialogFragment);
        // The preview dialog opens anyway and shows its error text in place of pages.
        assertEquals(View.VISIBLE, library.findViewById(R.id.preview_error_text).getVisibility());
        library.onBackPressed();

        // The older preview downloader hands on what it parsed; it keeps a page it can't decode, empty.
        List<Object> parsed = new ArrayList<>();
        // The parsed list arrives through onComplete; onError turns any failure into an
        // AssertionError.
        new PreviewDownloader(publication(1)).startDownload(new PreviewDownloader.PreviewDownloaderListener() {
            public void onComplete(Object response) { parsed.add(response); }
            public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        });
        waitFor(() -> !parsed.isEmpty());
        // Three parsed entries against the pager's two pages.
        assertEquals(3, ((List<?>) parsed.get(0)).size());
    }

    @Test
    public void newIssueServiceFollowsEachOfTwoBackgroundDownloadsToItsOwnEnd() throws Exception {
        openLibraryAs("guest", "guest");
        Publication cancelled = publication(2);
        Publication finished = publication(1);
        // At 1000 bytes per second both downloads are still running when the cancel is sent.
        throttle(1000);
        // One service instance takes both starts, as Android hands them to a running service.
        NewIssueAvailableForDownloadService service = Robolectric.buildService(NewIssueAvailableForDownloadService.class).create().get();
        int startId = 0;
        for (Publication publication : new Publication[]{cancelled, finished}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewIssueAvailableForDownloadService.class);
            // Start IDs run 1 and 2, as Android would number them. Each intent names its
            // publication by product identifier.
            service.onStartCommand(intent.putExtra("product-identifier", publication.getProductIdentifier()), 0, ++startId);
        }
        // Both archives must hold bytes, so both downloads are under way before one is cancelled.
        waitFor(() -> archiveOf(cancelled).length() > 0 && archiveOf(finished).length() > 0);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) library.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification IDs are the publications' database IDs; the first action on the running
        // download's notification cancels that download.
        notifications.getNotification(cancelled.getId().intValue()).actions[0].actionIntent.send();
        waitFor(() -> cancelled.getDownloadStateEnum() == PublicationDownloadState.CANCELED);
        // The cancelled download's notification is removed while the other download runs on.
        assertNull(notifications.getNotification(cancelled.getId().intValue()));
        waitFor(() -> finished.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        Notification notification = notifications.getNotification(finished.getId().intValue());
        // The finished download's notification shows the Read label as its subtext and has no
        // actions left.
        assertEquals(library.getString(R.string.Library_ReadButton_Title), notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(0, notification.actions == null ? 0 : notification.actions.length);
    }

    /**
     * Looks up the downloaded-publication row by record ID; greenDAO's unique returns null when no
     * row matches, which the tests use to check that a row was removed.
     */
    private DownloadedPublication downloadedRow(Publication publication) {
        return ViewerCpgManager.getInstance().getEntity(ViewerPersistentStore.class).getSession().getDownloadedPublicationDao()
                .queryBuilder().where(com.brisanor.android.ve.models.database.DownloadedPublicationDao.Properties.RecordId.eq(publication.getRecordId())).unique();
    }

    /** A download of a publication the server doesn't list, last read that many days ago. */
    private File downloaded(long recordId, int daysAgo) {
        // Creates the folder and inserts a row with the given last-read date. For example, 40 days
        // moves the date back 3,456,000,000 ms, a value past int range that the long DAY keeps
        // intact.
        File folder = Publication.getStorageRootFolderForRecordId(recordId);
        folder.mkdirs();
        DownloadedPublication row = new DownloadedPublication();
        row.setRecordId(recordId);
        row.setLastReadDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
        ViewerCpgManager.getInstance().getEntity(ViewerPersistentStore.class).getSession().getDownloadedPublicationDao().insert(row);
        return folder;
    }
}
