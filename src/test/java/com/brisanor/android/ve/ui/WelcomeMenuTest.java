/*
 * Robolectric tests of the welcome screen's info tour and feedback flows. The tour can run as a
 * separate InfoScreenActivity, which pages its slides in step with a CircleBar and returns with
 * CLEAR_TOP on close. It can also run as a fragment inside ViewerActivity that hides the action
 * bar until it is closed, or open by itself on first launch when configured. Feedback opens a
 * dialog fragment whose send button starts a mailto intent. The main-looper idle calls drain
 * posted work, such as fragment transactions and page-change callbacks, before each assertion.
 */
package com.brisanor.android.ve.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.ui.CircleBar;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.lcmn.ui.FeedbackDialogFragment;
import com.brisanor.android.ve.AppTestCase;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.adapters.InfoScreenPagerAdapter;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.models.InfoScreenItem;
import com.brisanor.android.ve.ui.fragments.InfoScreenItemFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMenuTest extends AppTestCase {

    @Test
    public void infoItemOpensTourThatPagesAndCloses() {
        ViewerActivity welcome = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // Invokes the options-item handler as a tap would; the tour is then the next started
        // activity.
        shadowOf(welcome).clickMenuItem(R.id.action_info);
        Intent tourIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(InfoScreenActivity.class.getName(), tourIntent.getComponent().getClassName());

        // Builds the tour from the captured intent so it gets the same extras the welcome screen
        // sent.
        InfoScreenActivity tour = Robolectric.buildActivity(InfoScreenActivity.class, tourIntent).setup().get();
        assertFalse(tour.getSupportActionBar().isShowing());
        ViewPager pager = tour.findViewById(R.id.infoScreenViewPager);
        CircleBar circleBar = tour.findViewById(R.id.infoScreenCircleBar);
        // Three slides are expected, and the circle bar must show one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, circleBar.getCount());

        pager.setCurrentItem(2);
        // Idling lets the page-change callback run, so the circle bar has followed the pager to
        // index 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, circleBar.getSelectedIndex());
        Fragment lastSlide = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        assertTrue(lastSlide instanceof InfoScreenItemFragment);
        // Only the last slide is expected to show its footer.
        assertEquals(View.VISIBLE, lastSlide.getView().findViewById(R.id.footerView).getVisibility());
        ((InfoScreenPagerAdapter) pager.getAdapter()).refreshData(Arrays.asList(new InfoScreenItem(0), new InfoScreenItem(0), new InfoScreenItem(0)));
        // After refreshData swaps in three items built with 0, the slide at position 2 is expected
        // to hide its footer, so its visibility follows the item data and not only the position.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment refreshedSlide = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        assertNotEquals(View.VISIBLE, refreshedSlide.getView().findViewById(R.id.footerView).getVisibility());

        tour.findViewById(R.id.closeButton).performClick();
        Intent back = shadowOf(tour).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), back.getComponent().getClassName());
        // Tested as a bit mask because other flags may also be set on the intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tourInPlaceIsRemovedOnClose() {
        ViewerActivity welcome = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // Shows the tour inside the welcome activity; the idle commits the fragment transaction
        // before the action bar check.
        welcome.showInfoScreenAsFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.getSupportActionBar().isShowing());
        welcome.findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.getSupportActionBar().isShowing());
        // The tag must match the one used when the tour fragment was added, or this check passes
        // vacuously.
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag("InfoScreenFragment"));
    }

    @Test
    public void tourOpensOnceAtFirstLaunchWhenConfigured() {
        ConfigurationStore store = ViewerCpgManager.getInstance().getEntity(ConfigurationStore.class);
        ApplicationConfiguration config = store.anyApplicationConfiguration();
        // The flag must be stored before the first build, since the activity reads it during
        // setup.
        config.setTourAtFirstLaunch(true);
        store.insertOrReplace(config);

        ViewerActivity first = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        assertEquals(InfoScreenActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        ViewerActivity second = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        // A second launch starts nothing, so some record the first launch makes must outlast that
        // activity.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void feedbackFormSendsToConfiguredAddressAndRestoresActionBar() {
        ViewerActivity welcome = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        shadowOf(welcome).clickMenuItem(R.id.action_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.getSupportActionBar().isShowing());
        // The feedback dialog is expected to be added in the content container, so it is looked up
        // by that id, not by a tag.
        FeedbackDialogFragment form = (FeedbackDialogFragment) welcome.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(form);

        EditText message = form.getView().findViewById(R.id.feedback_message_text);
        message.setText("Great app");
        form.getView().findViewById(R.id.feedback_send_button).performClick();
        // Idling lets the send handler finish dismissing the form before the intent and state
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient comes from the feedbackCustomEmail string resource, prefixed with the
        // mailto scheme.
        assertEquals("mailto:" + welcome.getString(R.string.feedbackCustomEmail), mail.getDataString());
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(form.isAdded());
        // Closing the form must bring the action bar back.
        assertTrue(welcome.getSupportActionBar().isShowing());
    }
}
