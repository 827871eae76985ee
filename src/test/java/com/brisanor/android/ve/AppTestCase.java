package com.brisanor.android.ve;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields between tests, whereas a real process starts with none: after
 * each test the app's singletons are dropped, so the next test's Application.onCreate builds them
 * again on its own fresh files.
 */
public abstract class AppTestCase {

    private static final String[][] SINGLETONS = {
            {"com.brisanor.android.ve.managers.ViewerCpgManager", "mViewerInstance"},
            {"com.brisanor.android.lcmn.LibraryCpgManager", "instance"},
            {"com.brisanor.android.cmn.managers.ApplicationManager", "instance"},
            {"com.brisanor.android.cmn.managers.TextSearchManager", "instance"},
            {"com.brisanor.android.cmn.managers.SoundScopeManager", "instance"},
            {"com.brisanor.android.cmn.stores.BitmapStore", "instance"},
            {"com.brisanor.android.lcmn.stores.PublicationPreviewsStore", "instance"},
            {"com.brisanor.android.lcmn.utils.BitmapUtils", "instance"},
            {"eu.pianomedia.Piano", "instance"},
            {"com.google.firebase.FirebaseApp", "defaultApp"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };

    @After
    public void dropSingletons() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds: requests answer on their own threads and
     * post their completion to it.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper's clock moves with real time, so delayed messages come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of an action button, or of the one in that view. */
    protected static String buttonText(View view) {
        return ((TextView) view.findViewById(R.id.base_action_button_text)).getText().toString();
    }

    /** Resources that answer the string id with that value, and as the base ones otherwise. */
    protected static Resources answering(Resources base, int id, String value) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int asked) {
                return asked == id ? value : super.getString(asked);
            }
        };
    }
}
