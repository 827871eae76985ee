/*
 * Backs the viewer start screen. Bindable getters derive button labels and visibility from an
 * ApplicationConfiguration that is loaded on first use and cached in mAppConfig. Click handlers
 * open URLs or start login flows through ViewerAuthenticationManager. initialize sends a logged-in
 * user to the library; otherwise it shows the tour when the configuration asks for it and the
 * shared-preferences flag "wasTourShowed" is not yet set. The constructor requires a
 * ViewerActivity context.
 */
package com.brisanor.android.ve.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.databinding.Bindable;

import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;
import com.brisanor.android.ve.ui.ViewerActivity;

/**
 * Represents data that used in the ViewerActivity UI.
 */
public class ViewerActivityViewModel extends BaseViewModel
{
    /**
     * Holds an activity instance related to a context provided for initialization.
     */
    private ViewerActivity mViewerActivity;
    /**
     * Cached by getAppConfig after the first successful load and never reloaded, so later changes
     * to the configuration are not seen by this instance.
     */
    private ApplicationConfiguration mAppConfig;
//----------------------------------------------------------------------------------------------//
//----------------------------------------[ GETTERS ]-------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Gets a text for register button.
     */
    @Bindable
    public String getRegisterButtonText()
    {
        // A missing button type falls back to the register title.
        if(getAppConfig().getLoginActionButtonType() == null)
        {
            return getContext().getResources().getString(R.string.UserLoginView_RegisterButton_Title);
        }
        else
        {
            // Matching ignores case, so "Web" selects the website title; any other value reaches
            // the final return of null.
            if(getAppConfig().getLoginActionButtonType().equalsIgnoreCase("register"))
                return getContext().getResources().getString(R.string.UserLoginView_RegisterButton_Title);
            else if(getAppConfig().getLoginActionButtonType().equalsIgnoreCase("web"))
                return getContext().getResources().getString(R.string.UserLoginView_WebsiteButton_Title);
        }
        // Action Button Type not set correctly
        return null;
    }

    /**
     * Gets a liquid check about availability of footer.
     */
    @Bindable
    public boolean isFooterAvailable()
    {
        // An unset white-label flag hides the footer.
        if(getAppConfig().getIsWhitelabeled() == null)
        {
            return false;
        }

        // The footer shows only when the flag is explicitly false.
        return !getAppConfig().getIsWhitelabeled();
    }

    /**
     * Gets a liquid check about availability of gallery.
     */
    @Bindable
    public boolean isGalleryAvailable()
    {
        // The gallery needs both guest credentials present and non-empty; the null checks come
        // first so that isEmpty is never called on null.
        if(getAppConfig().getGuestPassword() == null)
        {
            return false;
        }

        if(getAppConfig().getGuestUsername() == null)
        {
            return false;
        }

        if (getAppConfig().getGuestPassword().isEmpty())
            return false;
        if (getAppConfig().getGuestUsername().isEmpty())
            return false;
        return true;
    }

    /**
     * <p>Gets a liquid check about availability of register button.</p>
     */
    @Bindable
    public boolean isRegisterAvailable()
    {
        // Register needs a non-empty URL and a non-empty type other than NONE, so "none" with a
        // URL gives false and "web" gives true.
        if(getAppConfig().getLoginActionButtonURL() == null || getAppConfig().getLoginActionButtonURL().isEmpty())
        {
            return false;
        }

        if(getAppConfig().getLoginActionButtonType() == null || getAppConfig().getLoginActionButtonType().isEmpty())
        {
            return false;
        }
        else
        {
            // Any value other than NONE, ignoring case, enables the button.
            if (!getAppConfig().getLoginActionButtonType().equalsIgnoreCase("NONE"))
            {
                return true;
            }
            else
                return false;
        }
    }

    /**
     * Gets current application configuration instance.
     */
    protected ApplicationConfiguration getAppConfig()
    {
        // Loads on first use; a null result is fetched again on the next call.
        if(mAppConfig == null)
        {
            mAppConfig = ViewerCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
        }
        return mAppConfig;
    }

//----------------------------------------------------------------------------------------------//
//------------------------------------[ CONSTRUCTORS ]------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Initializes a new viewer activity view model.
     */
    public ViewerActivityViewModel(Context context)
    {
        super(context);
        // The cast throws ClassCastException unless the context is a ViewerActivity.
        mViewerActivity = (ViewerActivity) context;
    }

    /**
     * Makes some additional initializations.
     */
    public void initialize()
    {
        ViewerAuthenticationManager authenticationManager = ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class);
        // A logged-in user skips the tour check completely.
        if(authenticationManager.isUserLoggedIn())
        {
            // user is logged in - open library
            mViewerActivity.startLibraryActivity();
        }
        else
        {
            // An unset or false tour setting means no tour.
            if(getAppConfig().getTourAtFirstLaunch() == null) {return;}
            if(!getAppConfig().getTourAtFirstLaunch()) {return;}
            if(mViewerActivity == null) {return;}
            SharedPreferences sharedPreferences = ViewerCpgManager
                    .getInstance()
                    .getSharedPreferences();
            // A missing key reads as false, which marks a first launch.
            boolean wasShowed = sharedPreferences.getBoolean("wasTourShowed", false);
            if(!wasShowed)
            {
                mViewerActivity.showInfoScreen();
                // The flag is written with a synchronous commit after the tour is shown, so later
                // calls find it and skip the tour.
                sharedPreferences.edit().putBoolean("wasTourShowed", true).commit();
            }
        }
    }

//----------------------------------------------------------------------------------------------//
//--------------------------------[ BUTTONS EVENT HANDLERS ]--------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Invokes when login button was clicked.
     */
    public void onLoginClick(View button)
    {
        ViewerAuthenticationManager authenticationManager = ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class);
        // The click does nothing when a user is already logged in.
        if(!authenticationManager.isUserLoggedIn())
        {
            authenticationManager.startUserLoginFlow();
        }
    }

    /**
     * Invokes when register button clicked.
     */
    public void onRegisterClick(View button)
    {
        // The URL comes from the cached configuration and is opened with ACTION_VIEW through the
        // button's own context.
        String url = getAppConfig().getLoginActionButtonURL();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        button.getContext().startActivity(browserIntent);
    }

    /**
     * Invokes when library button was clicked.
     */
    public void onLibraryClick(View button)
    {
        // Logs in with the configured guest credentials, the same values isGalleryAvailable
        // checks.
        String username = getAppConfig().getGuestUsername();
        String password = getAppConfig().getGuestPassword();
        ViewerAuthenticationManager authenticationManager = ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class);
        authenticationManager.startUserLoginFlow(username, password);
    }

    /**
     * Handles privacy policy click.
     */
    public void onPrivacyPolicyClick(View button)
    {
        // This URL comes from string resources, unlike the register URL, which comes from the
        // configuration.
        String url = getContext().getResources().getString(R.string.privacy_policy_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        button.getContext().startActivity(browserIntent);
    }
}
