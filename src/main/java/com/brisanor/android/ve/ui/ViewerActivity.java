/*
 * Entry screen of the viewer before the library. It binds a ViewerActivityViewModel to its layout,
 * builds an options menu with info and feedback entries, and moves to ViewerLibraryActivity when
 * an AuthenticationStatusChangedEvent reports a logged-in user. Events reach it through the
 * default EventBus only while it is resumed. The menu opens the info screen as InfoScreenActivity,
 * while showInfoScreenAsFragment and onCloseInfoScreen add and remove InfoScreenFragment in this
 * activity's own container. The action bar is hidden while feedback or the info fragment covers
 * the screen and is shown again when they close.
 */
package com.brisanor.android.ve.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brisanor.android.cmn.events.FeedbackScreenCloseEvent;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.utils.MenuUtil;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;
import com.brisanor.android.lcmn.events.AuthenticationStatusChangedEvent;
import com.brisanor.android.lcmn.managers.CoverpageDialogFragmentsManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.databinding.ViewerActivityLayoutBinding;
import com.brisanor.android.ve.interfaces.IInfoScreenDelegate;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.ui.fragments.InfoScreenFragment;
import com.brisanor.android.ve.viewmodels.ViewerActivityViewModel;

import de.greenrobot.event.EventBus;

public class ViewerActivity extends BaseAppCompatActivity implements IInfoScreenDelegate
{

  /**
   * Set in onCreateOptionsMenu and null until the menu is first built.
   */
  private MenuItem mInfoMenuItem;
  private MenuItem mFeedbackItem;

  private ViewerActivityViewModel mViewerActivityViewModel;

  private ImageView mLoginImageView;

  /**
   * Reads the configuration from the store on every call without caching; the result goes to
   * setMenuItemsVisibility, which ignores null.
   */
  private ApplicationConfiguration getAppConfig()
  {
    final ConfigurationStore configurationStore =
        ViewerCpgManager.getInstance().getEntity(ConfigurationStore.class);
    return configurationStore.anyApplicationConfiguration();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ApplicationManager.getInstance().setCurrentActivity(this);

    mViewerActivityViewModel = new ViewerActivityViewModel(this);

    final ViewerActivityLayoutBinding binding =
        DataBindingUtil.setContentView(this, R.layout.viewer_activity_layout);
    binding.setViewer(mViewerActivityViewModel);
    // Kept so onConfigurationChanged can reload its drawable without looking the view up again.
    mLoginImageView =
        binding.getRoot().findViewById(R.id.loginLogoImageView);

    initScreenOrientation();

    mViewerActivityViewModel.initialize();
  }

  @Override
  protected void initScreenOrientation()
  {
    super.initScreenOrientation();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // This callback runs only when the activity is kept rather than recreated, so the logo is set
    // again to resolve the drawable against the new configuration.
    mLoginImageView.setImageResource(R.drawable.login_logo);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    getMenuInflater().inflate(R.menu.viewer, menu);

    mInfoMenuItem = menu.findItem(R.id.action_info);
    mFeedbackItem = menu.findItem(R.id.action_feedback);

    MenuUtil.setMenuItemHighlight(this, mInfoMenuItem, false);

    // The feedback item follows the configuration's feedback flag; with no configuration it keeps
    // its inflated visibility.
    setMenuItemsVisibility(getAppConfig());

    return super.onCreateOptionsMenu(menu);
  }

  protected void setMenuItemsVisibility(final ApplicationConfiguration applicationConfiguration)
  {
    if (applicationConfiguration == null)
    {
      return;
    }

    if (mFeedbackItem != null)
    {
      mFeedbackItem.setVisible(applicationConfiguration.getFeedbackEnabled());
    }
  }

  public void onEventMainThread(final AuthenticationStatusChangedEvent event)
  {
    // Only a login moves on; a logout event is ignored here.
    if (event.isUserLoggedIn)
    {
      startLibraryActivity();
    }
  }

  public void onEventMainThread(final FeedbackScreenCloseEvent event)
  {
    // Restores the action bar that the feedback entry hid on small layouts.
    WindowAppearanceUtil.showActionBar(this);
  }

  public void startLibraryActivity()
  {
    final Intent mainIntent = new Intent(this, ViewerLibraryActivity.class);
    // CLEAR_TOP closes anything above an existing library activity in the task instead of stacking
    // a second one.
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(mainIntent);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    // Handle item selection
    switch (item.getItemId())
    {
      case R.id.action_info:
        showInfoScreen();
        return true;

      case R.id.action_feedback:

        final boolean isLargeLayout = getResources().getBoolean(R.bool.is_large_layout);
        // Only small layouts hide the action bar; the FeedbackScreenCloseEvent handler shows it
        // again.
        if (!isLargeLayout)
        {
          WindowAppearanceUtil.hideActionBar(this);
        }
        CoverpageDialogFragmentsManager.showFeedback();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void showInfoScreen()
  {
    final Intent aboutIntent = new Intent(this, InfoScreenActivity.class);
    startActivity(aboutIntent);
  }

  public void showInfoScreenAsFragment()
  {
    final Fragment currentFragment =
        getSupportFragmentManager().findFragmentByTag(InfoScreenFragment.class.getSimpleName());
    // If the fragment is already showing, returning early keeps a single info fragment and leaves
    // the action bar as it is.
    if (currentFragment != null)
    {
      return;
    }

    WindowAppearanceUtil.hideActionBar(this);
    final InfoScreenFragment fragment = new InfoScreenFragment();
    getSupportFragmentManager().beginTransaction()
        .add(R.id.fragmentContainer, fragment, InfoScreenFragment.class.getSimpleName()).commit();
  }

  @Override
  public void onCloseInfoScreen()
  {
    WindowAppearanceUtil.showActionBar(this);
    final FragmentManager manager = getSupportFragmentManager();
    final Fragment currentFragment =
        manager.findFragmentByTag(InfoScreenFragment.class.getSimpleName());
    // The tag lookup returns null once the fragment is gone, so a second close only shows the
    // action bar again.
    if (currentFragment != null && currentFragment instanceof InfoScreenFragment)
    {
      getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Registering here and unregistering in onPause keeps both onEventMainThread handlers inactive
    // while another screen is in front.
    EventBus.getDefault().register(this);
    ApplicationManager.getInstance().activityResumed();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    EventBus.getDefault().unregister(this);
    ApplicationManager.getInstance().activityPaused();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ApplicationManager.getInstance().setCurrentActivity(this);
  }
}
