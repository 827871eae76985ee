package com.brisanor.android.ve;

import org.junit.After;

import java.lang.reflect.Field;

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
}
