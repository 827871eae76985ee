package com.brisanor.android.ve.managers;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.brisanor.android.cmn.ReaderActivity;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.ve.ServerTestCase;
import com.brisanor.android.ve.ui.ViewerLibraryActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Library and reader events reach Google Analytics (the real library) with the configuration's
 * key. The library is in dry run, so it only logs each hit it would send.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends ServerTestCase {

    private static boolean hitLogged(String... fields) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            boolean all = item.msg.startsWith("Dry run enabled. Would have sent hit");
            for (String field : fields) {
                all &= item.msg.contains(field);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static View cell(GridView grid, int position) {
        grid.setSelection(position);
        waitFor(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    @Test
    public void libraryAndReaderEventsReachTheTrackerWithTheConfiguredKey() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        String original = new String(Files.readAllBytes(data.resolve("configuration.json")), StandardCharsets.UTF_8);
        try {
            Files.write(data.resolve("configuration.json"), original.replace("\"gaKey\": \"\"", "\"gaKey\": \"UA-00000000-1\"").getBytes(StandardCharsets.UTF_8));
            ViewerLibraryActivity library = openLibraryAs("guest", "guest").get();
            GridView grid = library.findViewById(R.id.library_grid_view);
            Publication sample = (Publication) grid.getAdapter().getItem(2);

            cell(grid, 2).findViewById(R.id.cover_image).performClick();
            waitFor(() -> hitLogged("tid=UA-00000000-1", "ea=preview", "ec=demo.courier.sample", "el=Sample Issue"));
            library.onBackPressed();

            cell(grid, 2).findViewById(R.id.action_button).performClick();
            waitFor(() -> sample.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
            waitFor(() -> hitLogged("ea=download", "ec=demo.courier.sample", "el=Successfull"));

            cell(grid, 2).findViewById(R.id.action_button).performClick();
            waitFor(() -> hitLogged("ea=read", "ec=demo.courier.sample", "el=Sample Issue,"));
            Intent read = shadowOf(library).getNextStartedActivity();
            Robolectric.buildActivity(ReaderActivity.class, read).setup();
            waitFor(() -> hitLogged("t=screenview", "cd=Reader"));
            waitFor(() -> hitLogged("ea=read", "el=Sample Issue | page 0"));
        } finally {
            Files.write(data.resolve("configuration.json"), original.getBytes(StandardCharsets.UTF_8));
            // The tracker reports uncaught exceptions by installing its own handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
