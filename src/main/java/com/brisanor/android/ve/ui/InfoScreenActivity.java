/*
 * Hosts the info screen as one fragment inside a data-bound layout with the action bar hidden.
 * When the fragment asks to close through IInfoScreenDelegate, it sends the user back to
 * ViewerActivity. Each lifecycle step reports to the shared ApplicationManager: the activity marks
 * itself current on create and on start, and it reports resume and pause.
 */
package com.brisanor.android.ve.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.databinding.InfoScreenActivityLayoutBinding;
import com.brisanor.android.ve.interfaces.IInfoScreenDelegate;
import com.brisanor.android.ve.ui.fragments.InfoScreenFragment;
import com.brisanor.android.ve.viewmodels.InfoScreenActivityViewModel;

public class InfoScreenActivity extends BaseAppCompatActivity implements IInfoScreenDelegate
{

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ApplicationManager.getInstance().setCurrentActivity(this);

    final InfoScreenActivityLayoutBinding binding =
        DataBindingUtil.setContentView(this, R.layout.info_screen_activity_layout);

    final InfoScreenActivityViewModel viewModel = new InfoScreenActivityViewModel(this);
    binding.setViewModel(viewModel);

    WindowAppearanceUtil.hideActionBar(this);

    showInfoScreen();
  }

  @Override
  public void onCloseInfoScreen()
  {
    final Intent mainIntent = new Intent(this, ViewerActivity.class);
    // CLEAR_TOP closes the activities above an existing ViewerActivity in the task, so this screen
    // goes away instead of being stacked under a new viewer.
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(mainIntent);
  }

  public void showInfoScreen()
  {
    final Fragment currentFragment =
        getSupportFragmentManager().findFragmentByTag(InfoScreenFragment.class.getSimpleName());
    // After recreation the fragment manager restores the fragment under this tag, so adding
    // another here would show the info screen twice.
    if (currentFragment != null)
    {
      return;
    }

    final InfoScreenFragment fragment = new InfoScreenFragment();
    getSupportFragmentManager().beginTransaction()
        .add(R.id.fragmentContainer, fragment, InfoScreenFragment.class.getSimpleName()).commit();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    ApplicationManager.getInstance().activityResumed();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    ApplicationManager.getInstance().activityPaused();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ApplicationManager.getInstance().setCurrentActivity(this);
  }
}
