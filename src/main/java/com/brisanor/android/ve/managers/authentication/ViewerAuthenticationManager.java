/*
 * Runs the viewer's login and logout on top of AuthenticationManager. Credentials passed to
 * startUserLoginFlow are authenticated directly; without them the base flow runs. Each attempt
 * builds a ViewerAuthenticationStrategy. On the current activity it shows either an error dialog
 * or an optional server message. After that it stores the returned titles, the session id and the
 * credentials, and sets logged-in status last. The session id is kept in the manager's preferences
 * under SESSION_ID_KEY. Logout removes it along with the publication, device and title data.
 */
package com.brisanor.android.ve.managers.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.utils.NetworkUtil;
import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.lcmn.managers.authentication.AuthenticationManager;
import com.brisanor.android.lcmn.managers.authentication.AuthenticationStrategy;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.lcmn.stores.DeviceStore;
import com.brisanor.android.lcmn.stores.TitleStore;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.stores.ViewerPublicationStore;
import com.brisanor.android.ve.stores.ViewerTitleStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewerAuthenticationManager extends AuthenticationManager {

    /*========================================================
    Constants
     ========================================================*/

    private static final String SESSION_ID_KEY = "session_id";

    private final static Logger logger = LoggerFactory.getLogger(ViewerAuthenticationManager.class);

    /*========================================================
    Data
     ========================================================*/

    private String mUsername;
    private String mPassword;
    /**
     * The server's custom message is shown only while this is true. It is set when the base flow
     * is used and cleared once the user dismisses that message. A direct login via
     * startUserLoginFlow leaves it at whatever value it already had.
     */
    private boolean mShowCustomMessageIfExists;

    /*========================================================
    Accessors
     ========================================================*/

    public String getSessionId() {
        // Returns null when no session id is stored, which includes after logout and after a login
        // that returned an empty id.
        return getPreferences().getString(SESSION_ID_KEY, null);
    }

    /*========================================================
    Implementation
     ========================================================*/

    //region Base authentication methods

    public boolean isGuestLogged(final ApplicationConfiguration appConfig) {
        // True only when the configuration's guest username and password and the manager's current
        // credentials are all non-null and pairwise equal.
        if (appConfig == null) return false;
        if (appConfig.getGuestUsername() == null) return false;
        if (appConfig.getGuestPassword() == null) return false;
        if (this.getUsername() == null) return false;
        if (this.getPassword() == null) return false;
        return appConfig.getGuestUsername().equals(this.getUsername()) && appConfig.getGuestPassword().equals(this.getPassword());
    }

    public ViewerAuthenticationManager(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
    }

    @Override
    public void initiateLoginFlow() {
        // The inherited restoring flag is cleared so that either path below runs as a fresh login.
        mRestoring = false;

        // Both pending fields must be set to skip the base flow. They are set only by
        // startUserLoginFlow and cleared after every attempt.
        if (mUsername != null && mPassword != null) {
            runAuthenticationStrategy(mUsername, mPassword);
            return;
        }

        // Other flows require user interaction
        mShowCustomMessageIfExists = true;
        super.initiateLoginFlow();
    }

    /**
     * The credentials must be stored before initiateLoginFlow runs, since that method reads the
     * fields to pick the direct path.
     */
    public void startUserLoginFlow(final String username, final String password) {
        mUsername = username;
        mPassword = password;

        this.initiateLoginFlow();
    }

    @Override
    protected void runAuthenticationStrategy(String username, String password) {
        runViewerAuthenticationStrategy(username, password);
    }

    @Override
    protected void logoutUser() {
        // Returns early when not logged in, so the stores are not cleaned and the base logout is
        // not run.
        if (!isUserLoggedIn()) return;

        // Remove session id.
        storeSessionId(null);

        // Delete all document
        ViewerCpgManager.getInstance().getEntity(ViewerPublicationStore.class).cancelAllDownloadingPublication();
        // Downloads in progress are cancelled before the publication store is cleaned.
        ViewerCpgManager.getInstance().getEntity(ViewerPublicationStore.class).clean();

        // Clean base data
        ViewerCpgManager.getInstance().getEntity(DeviceStore.class).clean();
        ViewerCpgManager.getInstance().getEntity(TitleStore.class).clean();

        // The base logout runs only after the viewer-specific data has been removed.
        super.logoutUser();
    }

    public void logout() {
        logoutUser();
    }

    //endregion

    //region Strategy management

    private void runViewerAuthenticationStrategy(final String username, final String password) {
        // A fresh provider and strategy are built per attempt, so no result from an earlier
        // attempt is reused.
        final ViewerAuthenticationDataProvider viewerAuthenticationDataProvider = new ViewerAuthenticationDataProvider(username, password);
        final ViewerAuthenticationStrategy authStrategy = new ViewerAuthenticationStrategy(viewerAuthenticationDataProvider);
        authStrategy.runWithCompletionHandler(new AuthenticationStrategy.CompletionHandler() {
            @Override
            public void onComplete(Throwable error) {

                // The activity is looked up when the reply arrives, so dialogs attach to whatever
                // screen is current at that time.
                Activity activity = ApplicationManager.getInstance().getCurrentActivity();
                if (error != null) {
                    logger.error("Viewer auth strategy result with error: ", error);

                    // If the is an error message show this
                    if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setMessage(error.getMessage());
                        alertDialogBuilder.setTitle(ResourcesUtil.getResId(activity, "Global_Alert_Error_Title", ResourcesUtil.Type.STRING));
                        alertDialogBuilder.setPositiveButton(ResourcesUtil.getResId(activity, "Global_Alert_OKButton_Title", ResourcesUtil.Type.STRING), null);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.create().show();
                    } else  {
                        // Unknown error.
                        NetworkUtil.showUnknownConnectionAlert(activity);
                    }

                } else if (authStrategy.getAuthenticationResult() == ViewerAuthenticationStrategy.Result.LOGIN_SUCCEDED) {
                    // The dialog cannot be cancelled, so login completes only when its OK button
                    // is pressed.
                    if (authStrategy.hasCustomMessage() && mShowCustomMessageIfExists) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle(ConfigurationStore.getApplicationName(activity));
                        alertDialogBuilder.setMessage(authStrategy.getCustomMessage());
                        alertDialogBuilder.setPositiveButton(ResourcesUtil.getResId(activity, "Global_Alert_OKButton_Title", ResourcesUtil.Type.STRING), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowCustomMessageIfExists = false;
                                authenticateFinished(authStrategy, username, password);
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.create().show();
                    } else {
                        authenticateFinished(authStrategy, username, password);
                    }

                }

                // reset data.
                mUsername = null;
                mPassword = null;
            }
        });
    }

    /**
     * The titles, session id and credentials are saved before the logged-in status is set, so they
     * are available when that status changes.
     */
    private void authenticateFinished(ViewerAuthenticationStrategy authStrategy, String username, String password) {
        ViewerTitleStore titleStore = ViewerCpgManager.getInstance().getEntity(ViewerTitleStore.class);
        titleStore.addTitles(authStrategy.getUser().titles);

        storeSessionId(authStrategy.getUser().sessionId); // Store session id.
        storeUserCredentials(username, password); // Store user credentials.
        setUserLoggedInStatus(true);
    }

    //endregion

    //region Session id management

    private void storeSessionId(String sessionId) {

        // Store session id.
        SharedPreferences.Editor editor = getPreferences().edit();

        // A null or empty id removes the key, so getSessionId returns null rather than an empty
        // string.
        if (sessionId != null && sessionId.length() > 0) {
            editor.putString(SESSION_ID_KEY, sessionId);
        } else {
            editor.remove(SESSION_ID_KEY);
        }

        // commit writes synchronously, so the change is saved before the method returns.
        editor.commit(); // Do sync save.
    }

    //endregion
}
