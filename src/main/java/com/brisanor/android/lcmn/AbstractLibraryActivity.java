package com.brisanor.android.lcmn;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.managers.LibraryAnalyticsManager;
import com.brisanor.android.lcmn.managers.MigrationManager;
import com.brisanor.android.lcmn.ui.SplashScreenFragment;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start-up flow and lifecycle duties of the library screen. A cold start shows the splash over the
 * content until the first sync (and any migration of old data) has ended; a hot start builds the
 * UI at once. Both sync.
 */
public abstract class AbstractLibraryActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(AbstractLibraryActivity.class);

    private SplashScreenFragment mSplashScreenFragment;

    /**
     * Set while a preview dialog is shown, so a second one does not open.
     */
    private boolean mPreviewShowed = false;

    /**
     * Sets the content view and looks up the views, before the start-up flow runs.
     */
    protected abstract void initializeContentView();

    /**
     * Builds the library UI from the stored data. Called by the splash when it goes away.
     */
    public abstract void startupUI();

    public abstract void performSync();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().setCurrentActivity(this);

        initializeContentView();

        // A splash restored with the activity is finished like a new one.
        Fragment content = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (content instanceof SplashScreenFragment) {
            mSplashScreenFragment = (SplashScreenFragment) content;
        }

        // Registered for the whole life of the activity, so a sync that ends while another screen
        // is on top still refreshes it.
        EventBus.getDefault().register(this);

        startFlow(savedInstanceState);
    }

    protected void startFlow(Bundle savedInstanceState) {
        if (savedInstanceState == null || mSplashScreenFragment != null) {
            coldStart();
        } else {
            hotStart(savedInstanceState);
        }
    }

    protected void coldStart() {
        if (mSplashScreenFragment == null) {
            mSplashScreenFragment = new SplashScreenFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mSplashScreenFragment).commit();
        }
        performSync();
    }

    protected void hotStart(Bundle savedInstanceState) {
        startupUI();
        performSync();
    }

    /**
     * Ends a cold start after its first sync: old data of the previous app is migrated (it needs
     * the synced publications), then the splash may go.
     */
    protected void onColdStartSyncFinished() {
        if (mSplashScreenFragment == null) {
            return;
        }

        MigrationManager migrationManager = new MigrationManager(this);
        if (migrationManager.hasOldData()) {
            migrationManager.startMigrationAsync(new MigrationManager.MigrationListener() {
                @Override
                public void onComlete() {
                    completeStartUp();
                }

                @Override
                public void onProgress(int value) {
                    showMigrationProgress(value);
                }

                @Override
                public void onError(Throwable throwable) {
                    logger.error("Migration of old data failed.", throwable);
                    completeStartUp();
                }
            });
        } else {
            completeStartUp();
        }
    }

    private void showMigrationProgress(int percent) {
        View splash = mSplashScreenFragment != null ? mSplashScreenFragment.getView() : null;
        if (splash != null) {
            ProgressBar progressBar = (ProgressBar) splash.findViewById(R.id.splash_screen_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
        }
    }

    private void completeStartUp() {
        if (mSplashScreenFragment != null) {
            SplashScreenFragment splashScreenFragment = mSplashScreenFragment;
            mSplashScreenFragment = null;
            splashScreenFragment.startUpCompleted();
        }
    }

    public void resetPreviewShowed() {
        mPreviewShowed = false;
    }

    protected boolean isPreviewShowed() {
        return mPreviewShowed;
    }

    protected void setPreviewShowed(boolean previewShowed) {
        mPreviewShowed = previewShowed;
    }

    /**
     * Events posted by views reach every library activity alive; only the one in front acts on
     * them.
     */
    protected boolean isCurrentActivity() {
        return ApplicationManager.getInstance().getCurrentActivity() == this;
    }

    /**
     * Back pops a dialog shown full screen; otherwise it acts as home.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            onBackPressedAsHome();
        }
    }

    protected void onBackPressedAsHome() {
        moveTaskToBack(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationManager.getInstance().setCurrentActivity(this);
        LibraryCpgManager.getInstance().getEntity(LibraryAnalyticsManager.class).onStartActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.getInstance().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationManager.getInstance().activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LibraryCpgManager.getInstance().getEntity(LibraryAnalyticsManager.class).onStopActivity(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
