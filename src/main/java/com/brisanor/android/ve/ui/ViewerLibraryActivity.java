/*
 * Adapts the shared LibraryActivity for the viewer app and resolves the authentication manager,
 * configuration store and sync manager through ViewerCpgManager. Guest sessions are handled
 * differently: the login entry and back-as-home log the guest out, the login icon becomes a close
 * icon, and the action bar shows the application name instead of a username. A logout returns the
 * user to ViewerActivity. Automatic publication deletion runs at most once per activity instance,
 * after the first successful sync that brought changes.
 */
package com.brisanor.android.ve.ui;

import android.content.Intent;
import android.os.Bundle;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.events.AuthenticationStatusChangedEvent;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.managers.ViewerSyncManager;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;
import com.brisanor.android.ve.stores.DownloadedPublicationStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewerLibraryActivity extends LibraryActivity
{
  /**
   * Static, but assigned in onCreate before super.onCreate, so overrides such as performSync can
   * log even if they are called during the base class's creation.
   */
  private static Logger logger;

  private ViewerAuthenticationManager mAuthManager;

  /**
   * Gate that lets onPerformAutomaticDeletePublications reach the base implementation; it is true
   * only inside onSyncFinished's call.
   */
  private boolean mRunAutomaticDeletePublications = false;
  /**
   * Set after the first deletion run so that later syncs never trigger it again for this instance.
   */
  private boolean mAutomaticDeletePublicationsWasPerformed = false;

  private ViewerAuthenticationManager getAuthManager()
  {
    if (mAuthManager == null)
    {
      mAuthManager =
          ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class);
    }
    return mAuthManager;
  }

  private ApplicationConfiguration getAppConfig()
  {
    final ConfigurationStore configurationStore =
        ViewerCpgManager.getInstance().getEntity(ConfigurationStore.class);
    return configurationStore.anyApplicationConfiguration();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    logger = LoggerFactory.getLogger(this.getClass());
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onLoginMenuSelected()
  {
    // For a guest, this entry logs out, which matches the close icon from getLoginButtonIconResId;
    // other users get the base behaviour.
    if (getAuthManager().isGuestLogged(getAppConfig()))
    {
      getAuthManager().logout();
    }
    else
    {
      super.onLoginMenuSelected();
    }
  }

  @Override
  protected void onInfoMenuSelected()
  {
    final Intent aboutIntent = new Intent(this, InfoScreenActivity.class);
    startActivity(aboutIntent);
  }

  @Override
  protected void onBackPressedAsHome()
  {
    // Back acts like the login entry, so a guest leaves the library by logging out.
    onLoginMenuSelected();
  }

  @Override
  protected void startFlow(final Bundle savedInstanceState)
  {
    hotStart(savedInstanceState);
  }

  @Override
  public void performSync()
  {
    logger.info("Calling sync on Sync manager.");
    ViewerCpgManager.getInstance().getEntity(ViewerSyncManager.class).performSync();
  }

  @Override
  protected void onMenuItemsVisibilityUpdated()
  {
    super.onMenuItemsVisibilityUpdated();

    // Each getter can return null, hence the checks; login stays usable while subscription,
    // restore purchases and settings are hidden and disabled.
    if (getLoginButtonMenuItem() != null)
    {
      getLoginButtonMenuItem().setVisible(true);
      getLoginButtonMenuItem().setEnabled(true);
    }
    if (getSubscriptionItem() != null)
    {
      getSubscriptionItem().setVisible(false);
      getSubscriptionItem().setEnabled(false);
    }
    if (getRestorePurchasesItem() != null)
    {
      getRestorePurchasesItem().setVisible(false);
      getRestorePurchasesItem().setEnabled(false);
    }
    if (getSettingsItem() != null)
    {
      getSettingsItem().setVisible(false);
      getSettingsItem().setEnabled(false);
    }
  }

  @Override
  protected int getLoginButtonIconResId(final boolean logged)
  {
    if (getAuthManager().isGuestLogged(getAppConfig()))
    {
      return R.drawable.ic_close;
    }
    else
    {
      return super.getLoginButtonIconResId(logged);
    }
  }

  @Override
  protected void onSyncFinished(final boolean success, final int changesCount)
  {
    // Example: on a fresh instance, a successful sync with 3 changes runs deletion once. A later
    // sync with 5 changes, a failed sync, or a sync with 0 changes skips it.
    if (success && changesCount > 0 && !mAutomaticDeletePublicationsWasPerformed)
    {
      mRunAutomaticDeletePublications = true;
      onPerformAutomaticDeletePublications();
      mAutomaticDeletePublicationsWasPerformed = true;
    }
    super.onSyncFinished(success, changesCount);
  }

  @Override
  protected void onReadPublication(final Publication publication)
  {
    super.onReadPublication(publication);

    final DownloadedPublicationStore downloadedPublicationStore =
        ViewerCpgManager.getInstance().getEntity(DownloadedPublicationStore.class);
    // Records the publication in the downloaded store after the base handling runs.
    downloadedPublicationStore.insertOrReplaceDownloadedPublication(publication);
  }

  @Override
  protected void updateLoginItemHighlightByAuthStatusChanged(final boolean isUserLoggedIn)
  {
    // A logout leaves the login item highlight unchanged here; only logins reach the base.
    if (!isUserLoggedIn)
    {
      return;
    }

    super.updateLoginItemHighlightByAuthStatusChanged(isUserLoggedIn);
  }

  @Override
  protected void onPerformAutomaticDeletePublications()
  {
    if (mRunAutomaticDeletePublications)
    {
      super.onPerformAutomaticDeletePublications();
    }
    // Reset on every call, so any call not made from onSyncFinished does nothing and the gate
    // never stays open.
    mRunAutomaticDeletePublications = false;
  }

  @Override
  protected void onAuthenticationStatusChangedEvent(final AuthenticationStatusChangedEvent event)
  {
    super.onAuthenticationStatusChangedEvent(event);

    // On logout, return to ViewerActivity, closing this screen through CLEAR_TOP; ViewerActivity
    // opens the library again on the next login.
    if (!event.isUserLoggedIn)
    {
      final Intent mainIntent = new Intent(this, ViewerActivity.class);
      mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mainIntent);
    }
  }

  @Override
  protected void updateActionBar()
  {
    super.updateActionBar();

    if (getAuthManager().isGuestLogged(getAppConfig()))
    {
      getSupportActionBar().setTitle(
          ConfigurationStore.getApplicationName(ViewerLibraryActivity.this));
    }
    else
    {
      getSupportActionBar().setTitle(getAuthManager().getUsername());
    }
  }

}
