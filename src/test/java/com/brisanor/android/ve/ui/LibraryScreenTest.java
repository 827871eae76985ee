/*
 * Checks the base library's settings dialog, info dialog and web banner. openSettings opens the
 * settings item and waits for the settings fragment to fill android.R.id.content. It then takes
 * the automatic-delete preference from the fragment's child preference fragment, so the test
 * changes the setting through the widgets a user touches. The banner test calls the WebView's
 * client and chrome client by hand, feeding them page events and console messages. It then checks
 * the banner's visibility and the intents its links start.
 */
package com.brisanor.android.ve.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.banners.BannerView;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.ui.InfoScreenDialogFragment;
import com.brisanor.android.lcmn.ui.SettingsDialogFragment;
import com.brisanor.android.ve.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base library's settings and info items and its banner.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest extends ServerTestCase {

    private Fragment content() {
        // Whatever fragment currently fills the activity's content area, or null when none does.
        return library.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ListPreference openSettings() {
        shadowOf(library).clickMenuItem(R.id.library_action_settings);
        waitFor(() -> content() instanceof SettingsDialogFragment);
        // The preferences live in a child fragment inside the settings fragment's frame layout,
        // not in the activity's own fragment manager.
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) content().getChildFragmentManager().findFragmentById(R.id.frameLayout);
        return preferences.findPreference(library.getString(R.string.automatic_delete_key));
    }

    @Test
    public void settingsChangeTheAutomaticDeletePeriod() throws Exception {
        ActivityController<LibraryActivity> controller = openBaseLibrary();
        ListPreference period = openSettings();
        assertEquals("Automatic delete (Never)", period.getTitle().toString());
        // The settings dialog hides the action bar while it is open.
        assertFalse(library.getSupportActionBar().isShowing());

        period.performClick();
        waitFor(() -> true);
        // The list preference's choice dialog is a child fragment under the tag that androidx
        // preferences use for their dialogs.
        DialogFragment choice = (DialogFragment) content().getChildFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView entries = ((androidx.appcompat.app.AlertDialog) choice.getDialog()).getListView();
        // Picks the entry at position 1, which stores the value "1" and titles the preference
        // After one week.
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        waitFor(() -> true);
        assertEquals("Automatic delete (After one week)", period.getTitle().toString());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(library).getString("automatic_delete_key", null));

        library.onBackPressed();
        waitFor(() -> content() == null);
        assertTrue(library.getSupportActionBar().isShowing());
        // The chosen period carries over into a freshly opened settings dialog.
        assertEquals("Automatic delete (After one week)", openSettings().getTitle().toString());

        // Turned, the settings keep one preferences panel.
        library = controller.recreate().get();
        // Recreating the activity restores the settings fragment, and its child manager must then
        // hold exactly one fragment, not a second panel added on restore.
        waitFor(() -> content() instanceof SettingsDialogFragment);
        assertEquals(1, content().getChildFragmentManager().getFragments().size());
    }

    @Test
    public void infoItemShowsTheConfigurationsInfoAndTheDevice() throws Exception {
        openBaseLibrary();
        shadowOf(library).clickMenuItem(R.id.library_action_info);
        waitFor(() -> content() instanceof InfoScreenDialogFragment);
        View info = content().getView();
        // The info text joins the title's name and the configuration's info text with a newline.
        assertEquals("Daily Courier\nDemo content served by the content-server stand-in.", ((TextView) info.findViewById(R.id.info_screen_dialog_text)).getText().toString());
        // The device line uses the identifier that Device reports.
        assertEquals("Device ID: " + Device.getDeviceIdentifier(), ((TextView) info.findViewById(R.id.info_screen_dialog_device_identifier_text)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_screen_dialog_footer).getVisibility());

        info.findViewById(R.id.info_screen_dialog_close_button).performClick();
        // Closing empties the content area and shows the action bar again.
        waitFor(() -> content() == null);
        assertTrue(library.getSupportActionBar().isShowing());
    }

    @Test
    public void bannerShowsOnceItsPageReportsAHeightAndOpensLinksOutside() throws Exception {
        openBaseLibrary();
        BannerView banner = library.findViewById(R.id.library_banner_view);
        ShadowWebView page = shadowOf(banner);
        // The banner's HTML is loaded as data with the server's base URL, so relative references
        // in it resolve against the server.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Daily Courier: subscribe"));
        assertEquals(server.baseUrl(), page.getLastLoadDataWithBaseURL().baseUrl);

        page.getWebViewClient().onPageFinished(banner, server.baseUrl());
        // Finishing the page makes the banner call onDOMReady in it through a javascript: URL.
        waitFor(() -> "javascript:onDOMReady()".equals(page.getLastLoadedUrl()));
        page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("coverpage://banner_height/0", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(View.GONE, banner.getVisibility());
        page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("coverpage://banner_height/60", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Outside links are taken over and opened as an ACTION_VIEW intent for the same URL.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(banner, "https://www.example.com/subscribe"));
        Intent link = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/subscribe", link.getDataString());

        // A link no installed app opens leaves the banner as it is.
        shadowOf(library.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves the intent; the
        // call still returning true shows that the handler absorbs that failure.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(banner, "courier://issue/4"));
    }
}
