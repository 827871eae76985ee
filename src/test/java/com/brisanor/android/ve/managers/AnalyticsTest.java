package com.brisanor.android.ve.managers;

import android.content.Intent;
import android.util.Log;

import com.brisanor.android.cmn.ReaderActivity;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.ve.ServerTestCase;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Library and reader events reach Google Analytics (the real library) with the configuration's
 * key. The library is in dry run, so it only logs each hit it would send.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends ServerTestCase {

    private static final String SAMPLE = "demo.courier.sample";

    /**
     * A hit matches only if one single log message has the dry-run prefix and contains every field
     * as a substring; fields spread over different messages do not count.
     */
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

    @Test
    public void libraryAndReaderEventsReachTheTrackerWithTheConfiguredKey() throws Exception {
        // Saved before the tracker is first obtained, so the finally block can put it back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        editData("configuration.json", "\"gaKey\": \"\"", "\"gaKey\": \"UA-00000000-1\"");
        try {
            openLibraryAs("guest", "guest");
            cell(SAMPLE).findViewById(R.id.cover_image).performClick();
            waitFor(() -> hitLogged("tid=UA-00000000-1", "ea=preview", "ec=demo.courier.sample", "el=Sample Issue"));
            library.onBackPressed();

            button(cell(SAMPLE)).performClick();
            waitFor(() -> publication(SAMPLE).getDownloadStateEnum() == PublicationDownloadState.FINISHED);
            waitFor(() -> hitLogged("ea=download", "ec=demo.courier.sample", "el=Successfull"));

            button(cell(SAMPLE)).performClick();
            waitFor(() -> hitLogged("ea=read", "ec=demo.courier.sample", "el=Sample Issue,"));
            // The read tap only records an intent to start the reader, so the reader is built here
            // from that intent.
            Intent read = shadowOf(library).getNextStartedActivity();
            Robolectric.buildActivity(ReaderActivity.class, read).setup();
            waitFor(() -> hitLogged("t=screenview", "cd=Reader"));
            waitFor(() -> hitLogged("ea=read", "el=Sample Issue | page 0"));
        } finally {
            // The tracker reports uncaught exceptions by installing its own handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
