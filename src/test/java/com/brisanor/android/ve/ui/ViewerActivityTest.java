/*
 * Robolectric tests of the ViewerActivity welcome screen: which buttons and menu items show, their
 * labels, and the browser intents their clicks start. They cover the default configuration and
 * configurations written to the ConfigurationStore before launch. startWith stores the login
 * action type, URL and guest password first and only then builds the activity, so setup reads the
 * new values; binding then returns the data binding of the inflated root.
 */
package com.brisanor.android.ve.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.ve.AppTestCase;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.databinding.ViewerActivityLayoutBinding;
import com.brisanor.android.ve.managers.ViewerCpgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest extends AppTestCase {

    @Test
    public void launcherShowsWelcomeScreenFromDefaultConfiguration() {
        // Resolves the manifest's launcher intent, so this fails if ViewerActivity stops being the
        // launch entry.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ViewerActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the lifecycle through to visible, so views and the options menu exist
        // before the checks.
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, launch).setup().get();
        ViewerActivityLayoutBinding binding = binding(activity);
        assertEquals(View.VISIBLE, binding.singInButton.getVisibility());
        assertEquals(View.VISIBLE, binding.libraryActionButton.getVisibility());
        // The label is compared as literal text, so it follows the default-locale string
        // resources.
        assertEquals("Library as guest", buttonText(binding.libraryActionButton));
        // The register button is found by position 0 in its group, so reordering the layout's
        // children breaks this lookup.
        View register = binding.registerLibraryButtonsGroup.getChildAt(0);
        assertEquals("Register", buttonText(register));
        // The privacy link is the third child of bottomGroup; like the register lookup, it depends
        // on child order.
        View privacy = binding.bottomGroup.getChildAt(2);
        assertEquals(View.VISIBLE, privacy.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        register.performClick();
        // getNextStartedActivity pops intents in start order, so this call gets the register click
        // and the call below gets the privacy click.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.loginActionButtonURL), browser.getDataString());
        privacy.performClick();
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(app).getNextStartedActivity().getDataString());

        // getOptionsMenu holds the menu created during setup; both items are expected to be
        // visible on the welcome screen.
        assertTrue(shadow.getOptionsMenu().findItem(R.id.action_info).isVisible());
        assertTrue(shadow.getOptionsMenu().findItem(R.id.action_feedback).isVisible());
    }

    @Test
    public void registerButtonFollowsLoginActionButtonType() {
        // Type "web" is expected to relabel the register button "Website" and keep it visible.
        ViewerActivityLayoutBinding binding = startWith("web", "https://www.example.com/", "guest");
        assertEquals("Website", buttonText(binding.registerLibraryButtonsGroup.getChildAt(0)));
        assertEquals(View.VISIBLE, binding.registerLibraryButtonsGroup.getChildAt(0).getVisibility());

        // Type "NONE" hides the button even with a valid URL.
        binding = startWith("NONE", "https://www.example.com/", "guest");
        assertEquals(View.GONE, binding.registerLibraryButtonsGroup.getChildAt(0).getVisibility());

        // An empty URL hides the button even with type "register".
        binding = startWith("register", "", "guest");
        assertEquals(View.GONE, binding.registerLibraryButtonsGroup.getChildAt(0).getVisibility());
    }

    @Test
    public void guestButtonOnlyWithGuestCredentials() {
        // An empty guest password hides the guest library button even when the register settings
        // are valid.
        assertEquals(View.GONE, startWith("register", "https://www.example.com/", "").libraryActionButton.getVisibility());
    }

    /**
     * Changes the shared stored configuration and launches a fresh activity; later calls in the
     * same test overwrite the same configuration.
     */
    private static ViewerActivityLayoutBinding startWith(String type, String url, String guestPassword) {
        ConfigurationStore store = ViewerCpgManager.getInstance().getEntity(ConfigurationStore.class);
        ApplicationConfiguration config = store.anyApplicationConfiguration();
        config.setLoginActionButtonType(type);
        config.setLoginActionButtonURL(url);
        config.setGuestPassword(guestPassword);
        store.insertOrReplace(config);
        ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class).setup();
        return binding(controller.get());
    }

    private static ViewerActivityLayoutBinding binding(ViewerActivity activity) {
        // Takes the binding from the first child of android.R.id.content; assertNotNull fails
        // early if that view has no data binding.
        ViewerActivityLayoutBinding binding = DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(binding);
        return binding;
    }
}
