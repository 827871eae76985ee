/*
 * Checks that a cold start of the base library moves publications found in the old app's store
 * into the current store, then deletes the old store. The test first opens the base library so the
 * publications are known and issue01 is not yet downloaded. It then writes the old layout on disk,
 * builds a new LibraryActivity and waits for its grid. Last, it checks the splash progress,
 * issue01's state, version and files, and that issue02, whose move is made to fail, stays not
 * downloaded.
 */
package com.brisanor.android.ve.managers;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.ve.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Publications left by the old app in "<data>/<package>/Local Store/<product id>/publication/",
 * moved into place on the base library's cold start.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest extends ServerTestCase {

    /**
     * The splash is the fragment placed in the activity's content view, so its progress bar is
     * reached through the fragment manager.
     */
    private static ProgressBar splashProgress(LibraryActivity library) {
        return library.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.splash_screen_progress_bar);
    }

    @Test
    public void coldStartMovesTheOldAppsPublicationsIntoPlace() throws Exception {
        openBaseLibrary();
        assertNotEquals(PublicationDownloadState.FINISHED, publication("demo.courier.issue01").getDownloadStateEnum());

        Application app = RuntimeEnvironment.getApplication();
        // The old store sits beside the files directory, inside the app's data folder, in a folder
        // named after the package.
        File oldStore = new File(app.getFilesDir().getParentFile(), app.getPackageName() + "/Local Store");
        File oldPublication = new File(oldStore, "demo.courier.issue01/publication");
        new File(oldPublication, "pages").mkdirs();
        Files.write(new File(oldPublication, "publication.xml").toPath(), "<publication title=\"Courier No. 1\"/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(oldPublication, "pages/page1.png").toPath(), new byte[300]);
        // The cache folder lies beside publication, not inside it, so only the publication
        // folder's content is expected in the new store.
        new File(oldStore, "demo.courier.issue01/cache").mkdirs();
        Files.write(new File(oldStore, "demo.courier.issue01/cache/index.dat").toPath(), new byte[100]);
        // Issue 2's folder can't be renamed onto its non-empty destination, and its page can't be copied.
        new File(oldStore, "demo.courier.issue02/publication/pages").mkdirs();
        Files.write(new File(oldStore, "demo.courier.issue02/publication/pages/page1.png").toPath(), new byte[0]);
        // mkdirs makes page1.png itself a directory under issue02's storage root.
        new File(publication("demo.courier.issue02").getStorageRootFolder(), "pages/page1.png").mkdirs();

        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ProgressBar progress = splashProgress(library);
        GridView grid = library.findViewById(R.id.library_grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0);

        // The splash progress bar is still shown, at 100, once the grid has items.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(100, progress.getProgress());
        Publication publication = publication("demo.courier.issue01");
        assertEquals(PublicationDownloadState.FINISHED, publication.getDownloadStateEnum());
        assertEquals(publication.getVersion(), publication.getDownloadedVersion());
        assertTrue(new File(publication.getStorageRootFolder(), "publication.xml").exists());
        assertEquals(300, new File(publication.getStorageRootFolder(), "pages/page1.png").length());
        // The whole old store is gone, including issue01's cache folder, even though issue02's
        // move failed.
        assertFalse(oldStore.exists());
        assertNotEquals(PublicationDownloadState.FINISHED, publication("demo.courier.issue02").getDownloadStateEnum());
    }
}
