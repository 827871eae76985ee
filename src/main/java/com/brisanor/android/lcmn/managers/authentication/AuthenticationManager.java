package com.brisanor.android.lcmn.managers.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.utils.NetworkUtil;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.events.AuthenticationStatusChangedEvent;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

import de.greenrobot.event.EventBus;

import eu.pianomedia.Piano;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationManager extends AbstractEntity {

    protected boolean mRestoring = false;

    private static final String PREFERENCES_NAME = "AuthenticationPreferences";

    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";
    private static final String IS_USER_LOGED_IN_KEY = "isUserLoggedIn";

    private static final Logger logger = LoggerFactory
            .getLogger(AuthenticationManager.class);

    private static final String LOG_TAG = "Authentication";

    /**
     * Instantiates a new authentication manager.
     *
     * @param abstractEntityProvider the abstract entity provider
     */
    public AuthenticationManager(IAbstractEntityProvider abstractEntityProvider) {
        super(abstractEntityProvider);
    }

    /**
     * Gets the username.
     *
     * @return the username
     */
    public String getUsername() {
        return getPreferences().getString(USERNAME_KEY, null);
    }

    /**
     * Set the username.
     *
     * @param username the username
     */
    public void setUsername(String username) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(USERNAME_KEY, username);
        editor.commit();
    }

    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return getPreferences().getString(PASSWORD_KEY, null);
    }

    /**
     * Sets the new password.
     *
     * @param password the password
     */
    public void setPassword(String password) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PASSWORD_KEY, password);
        editor.commit();
    }

    /**
     * Is the user logged in.
     *
     * @return true if the user is logged in otherwise false
     */
    public boolean isUserLoggedIn() {
        return getPreferences().getBoolean(IS_USER_LOGED_IN_KEY, false);
    }

    /**
     * Sets the user logged in status to true or false dependent on the logIn
     * parameter.
     *
     * @param logIn the log in status
     */
    protected void setUserLoggedInStatus(boolean logIn) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(IS_USER_LOGED_IN_KEY, logIn);
        editor.commit();
        EventBus.getDefault().post(new AuthenticationStatusChangedEvent(logIn));
    }

    /**
     * Store or delete user credentials depending on if username or password is
     * null.
     *
     * @param username the user name
     * @param password the user password
     */
    protected void storeUserCredentials(String username, String password) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if ((username == null || username.length() <= 0)
                || (password == null || password.length() <= 0)) {
            editor.remove(USERNAME_KEY);
            editor.remove(PASSWORD_KEY);
        } else {
            editor.putString(USERNAME_KEY, username);
            editor.putString(PASSWORD_KEY, password);
        }
        editor.commit();
    }

    /**
     * Starts the login flow if the user is logged out, otherwise the logout flow.
     */
    public void startUserLoginFlow() {
        if (isUserLoggedIn() == false)
            initiateLoginFlow();
        else
            initiateLogoutFlow();
    }

    /**
     * Logs the user out of the application and deletes the subscription
     */
    protected void logoutUser() {

        if (isUserLoggedIn() == false)
            return;

        // deletes user credentials
        storeUserCredentials(null, null);

        // delete subscription
        Subscription subscription =
                LibraryCpgManager.getInstance()
                        .getEntity(SubscriptionStore.class)
                        .getPrintSubscription();
        if (subscription != null) {

            LibraryCpgManager.getInstance()
                    .getEntity(LibraryPersistentStore.class)
                    .getWritableSession()
                    .getSubscriptionIntervalDao()
                    .deleteInTx(subscription.getIntervals());

            subscription.delete();
        }

        // clean up publications that are no longer downloaded
        PublicationStore pubStore = LibraryCpgManager.getInstance().getEntity(PublicationStore.class);
        pubStore.cleanupPubsWhoWereNotLongerDownloaded();

        // Sets the user as logged out 
        setUserLoggedInStatus(false);
    }

    /**
     * Initiate login flow. Shows the login credentials prompt if the user is
     * not logged in yet.
     */
    public void initiateLoginFlow() {

        if (isUserLoggedIn())
            return;

        mRestoring = false;

        showLoginCredentialsPrompt();
    }

    /**
     * Initiate log out flow. Shows the logout confirmation if the user is
     * logged in.
     */
    public void initiateLogoutFlow() {

        if (isUserLoggedIn() == false)
            return;

        // show confirm logout dialog
        getConfirmLogoutAlertDialog(getUsername()).show();
    }

    /**
     * Restore user purchases.
     * Will just log the user in using the already saved credentials, and restore.
     */
    public void restoreUserPurchases() {
        if (isUserLoggedIn() == false)
            return;

        mRestoring = true;

        // Just use the credentials we have
        runAuthenticationStrategy(getUsername(), getPassword());
    }

    /**
     * Shows the simple login credentials prompt dialog.
     */
    private void showLoginCredentialsPrompt() {
        /*
         * show the AlertDialog.
         */
        AlertDialog loginPrompt = getLoginCredentialsPromptAlertDialog();
        loginPrompt.show();
        /*
         * find the credential fields of the shown dialog
         */
        final EditText username = (EditText) loginPrompt.findViewById(R.id.login_credential_promt_alert_username);
        final EditText password = (EditText) loginPrompt.findViewById(R.id.login_credential_promt_alert_password);
        /*
         * Update button view if username and password are not empty.
         */
        final Button positiveButton = loginPrompt.getButton(AlertDialog.BUTTON_POSITIVE);
        Context context = ApplicationManager.getInstance().getCurrentActivity(); 
        @SuppressWarnings("ConstantConditions")
        int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = loginPrompt.findViewById(dividerId);
        if (divider != null) {
        	int accentColorId = context.getResources().getIdentifier("cpg_accent_color", "color", context.getPackageName()); 
            int colorAccent = context.getResources().getColor(accentColorId);
        	divider.setBackgroundColor(colorAccent);
        }
        updatePositiveButtonEnable(positiveButton, username, password );
        username.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePositiveButtonEnable(positiveButton,username, password);
            }
        });
        password.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePositiveButtonEnable(positiveButton,username, password);
            }
        });

        Handler handler = new Handler();
        // We show a bit after the dialog is shown
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText usernameTextView = (EditText)loginPrompt.
                        findViewById(R.id.login_credential_promt_alert_username);
                InputMethodManager mgr = (InputMethodManager) ApplicationManager.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(usernameTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

    }

    /**
     * Runs the authentication strategy configured in the resources
     * ("piano" or "external") with the given user name and password.
     *  @param username
     *            The user name to user
     * @param password
     *            The password use to authenticate a user
     */
    protected void runAuthenticationStrategy(String username, String password) {

        String authenticationStrategy = ApplicationManager.getInstance()
                .getApplicationContext().getResources()
                .getString(R.string.authentication_strategy);
        if (authenticationStrategy.equalsIgnoreCase("piano")) {
            runPianoAuthenticationStrategy(username, password);
        } else if (authenticationStrategy.equalsIgnoreCase("external")) {
            runExternalAuthenticationStrategy(username, password);
        }
    }

    /**
     * Starts the piano authentication flow.
     * Authenticates the user by user name and password; if the authentication
     * succeeds, the purchases are stored and the user is marked as logged in.
     *  @param username
     *            The user name to user
     * @param password
     *            The password use to authenticate a user
     */
    private void runPianoAuthenticationStrategy(final String username,
                                                final String password) {

        ApplicationConfiguration deviceConfiguration = LibraryCpgManager.getInstance()
                .getEntity(ConfigurationStore.class).anyApplicationConfiguration();
        if ((deviceConfiguration != null) && (deviceConfiguration.getLoginServiceURL() != null)
                && !deviceConfiguration.getLoginServiceURL().isEmpty()) {
            Piano.setBasePath(deviceConfiguration.getLoginServiceURL());
        }

        if (deviceConfiguration == null) {
            logger.error("No device configuration in runExternalAuthenticationStrategy, we cannot proceed.");
            NetworkUtil.showUnknownConnectionAlert(ApplicationManager.getInstance().getCurrentActivity());
            return;
        }

        PianoAuthenticationDataProvider authenticationDataProvider = new PianoAuthenticationDataProvider(
                username, password);
        final PianoAuthenticationStrategy authenticationStrategy = new PianoAuthenticationStrategy(
                authenticationDataProvider);

        authenticationStrategy
                .runWithCompletionHandler(new AuthenticationStrategy.CompletionHandler() {
                    @Override
                    public void onComplete(Throwable e) {

                        if (e != null) {
                            logger.error("Piano auth strategy result with error: ", e);

                            // have to show that something went wrong
                            NetworkUtil.showUnknownConnectionAlert(ApplicationManager.getInstance().getCurrentActivity());
                            return;
                        }

                        PianoAuthenticationStrategy.Result result = authenticationStrategy
                                .getAuthenticationResult();
                        if (result == PianoAuthenticationStrategy.Result.INVALID_LOGIN) {
                            // Make sure that piano is logged out completely
                            Piano.getInstance().logUserOut(new Piano.LoginHandler() {
                                @Override
                                public void onLoginResult(Piano.LoginResult loginResult, Exception e) {
                                    // Clear all credentials
                                    logoutUser();

                                    // Show invalid login message
                                    getDefaultInvalidLoginAlertDialog().show();
                                }
                            });

                        } else if (result == PianoAuthenticationStrategy.Result.LOGIN_SUCCEDED) {

                            if (authenticationStrategy.getPurchasedPublicationIdentifiers() != null) {
                                for (String identifier : authenticationStrategy
                                        .getPurchasedPublicationIdentifiers()) {
                                    Publication publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(identifier);
                                    if (publication != null) {
                                        if (publication.getPurchaseTypeEnum() != PurchaseType.EXTERNAL_NON_CONSUMABLE) {
                                            publication.setPurchaseTypeEnum(PurchaseType.EXTERNAL_NON_CONSUMABLE);
                                            publication.update();
                                        }

                                    }
                                }
                            }

                            SubscriptionStore subscriptionStore = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class);
                            subscriptionStore.deleteAllPrintSubscriptionIntervals();
                            if (authenticationStrategy
                                    .getPurchasedPrintSubscriptionIntervals() != null && authenticationStrategy
                                    .getPurchasedPrintSubscriptionIntervals().size() > 0) {
                                Subscription subscription = subscriptionStore.createPrintSubscriptionIfDoesNotExists();
                                for (HashMap<String, Date> datePair : authenticationStrategy
                                        .getPurchasedPrintSubscriptionIntervals()) {
                                    subscription.addSubscriptionInterval(datePair.get("notValidBefore"), datePair.get("notValidAfter"));
                                }
                            } else {
                                subscriptionStore.deleteAllSubscriptionIntervalsBecouseWeDidNotFoundAnyPurchasedSubscriptionWhenRestoringHACK();
                            }

                            // Save credentials
                            storeUserCredentials(username, password);
                            setUserLoggedInStatus(true);

                        } else if (result == PianoAuthenticationStrategy.Result.UNDEFINED_CUSTOM_ACTION) {
                            // This is a default authentication strategy
                            // so we can't expect it to return custom strategy
                        }
                    }
                });
    }

    /**
     * Starts the external authentication flow.
     * Authenticates the user by user name and password against the login
     * service; if the authentication succeeds, the purchases are stored and
     * the user is marked as logged in.
     *  @param username
     *            The user name to user
     * @param password
     *            The password use to authenticate a user
     */
    private void runExternalAuthenticationStrategy(final String username,
                                                   final String password) {

        ApplicationConfiguration deviceConfiguration = LibraryCpgManager.getInstance()
                .getEntity(ConfigurationStore.class).anyApplicationConfiguration();

        if (deviceConfiguration == null) {
            logger.error("No device configuration in runExternalAuthenticationStrategy, we cannot proceed.");
            NetworkUtil.showUnknownConnectionAlert(ApplicationManager.getInstance().getCurrentActivity());
            return;
        }
        String loginServiceURL = deviceConfiguration.getLoginServiceURL();

        ExternalAuthenticationDataProvider authenticationDataProvider = new ExternalAuthenticationDataProvider(
                loginServiceURL, username, password);
        final ExternalAuthenticationStrategy authenticationStrategy = new ExternalAuthenticationStrategy(
                authenticationDataProvider);

        authenticationStrategy
                .runWithCompletionHandler(new AuthenticationStrategy.CompletionHandler() {
                    @Override
                    public void onComplete(Throwable e) {

                        if (e != null) {
                            logger.warn("External auth strategy result with error: ", e);

                            // have to show that something went wrong
                            NetworkUtil.showUnknownConnectionAlert(ApplicationManager.getInstance().getCurrentActivity());
                            return;
                        }

                        ExternalAuthenticationStrategy.Result result = authenticationStrategy
                                .getAuthenticationResult();
                        if (result == ExternalAuthenticationStrategy.Result.INVALID_LOGIN) {
                            // Clear all credentials
                            logoutUser();

                            if (handleResponseMessageOrWebUrl(authenticationStrategy) == false) {

                                // Login did not succeed, i.e. product is not purchased, or other user error
                                getDefaultInvalidLoginAlertDialog().show();
                            }

                        } else if (result == ExternalAuthenticationStrategy.Result.LOGIN_SUCCEDED) {

                            if (authenticationStrategy
                                    .getPurchasedPublicationIdentifiers() != null) {
                                for (String identifier : authenticationStrategy
                                        .getPurchasedPublicationIdentifiers()) {
                                    Publication publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(identifier);

                                    if (publication != null) {
                                        if (publication.getPurchaseTypeEnum() != PurchaseType.EXTERNAL_NON_CONSUMABLE) {
                                            publication.setPurchaseTypeEnum(PurchaseType.EXTERNAL_NON_CONSUMABLE);
                                            publication.update();
                                        }
                                    }
                                }
                            }

                            SubscriptionStore subscriptionStore = LibraryCpgManager.getInstance()
                                    .getEntity(SubscriptionStore.class);
                            subscriptionStore.deleteAllPrintSubscriptionIntervals();
                            if (authenticationStrategy
                                    .getPurchasedPrintSubscriptionIntervals() != null && authenticationStrategy
                                    .getPurchasedPrintSubscriptionIntervals().size() > 0) {

                                Subscription subscription = subscriptionStore.createPrintSubscriptionIfDoesNotExists();
                                for (HashMap<String, Date> datePair : authenticationStrategy
                                        .getPurchasedPrintSubscriptionIntervals()) {
                                    subscription.addSubscriptionInterval(datePair.get("notValidBefore"), datePair.get("notValidAfter"));
                                }
                            }

                            // When restoring, we do not show custom messages and/or views.
                            if (mRestoring == false) {
                                handleResponseMessageOrWebUrl(authenticationStrategy);
                            }

                            // Save credentials
                            storeUserCredentials(username, password);
                            setUserLoggedInStatus(true);

                        } else if (result == ExternalAuthenticationStrategy.Result.UNDEFINED_CUSTOM_ACTION) {

                            handleResponseMessageOrWebUrl(authenticationStrategy);
                        }
                    }
                });
    }

    /**
     * Gets the login/register or cancel alert dialog
     *
     * @return the login/register or cancel alert dialog
     */
    @SuppressWarnings("unused")
    private AlertDialog getLoginRegisterAlertDialog() {
        Activity currentActivity = ApplicationManager.getInstance()
                .getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        // Configure the dialog title
        builder.setTitle(R.string.UserLoginView_Title);

        // Add the buttons
        builder.setPositiveButton(
                R.string.UserLoginRegisterAlert_ExcistingAccountButton_Title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showLoginCredentialsPrompt();
                    }
                }
        );
        builder.setNeutralButton(
                R.string.UserLoginRegisterAlert_NewAccountButton_Title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showWebPage(LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration().getCreateAccountURL());
                    }
                }
        );
        builder.setNegativeButton(R.string.Global_Alert_CancelButton_Title,
                null
        );

        // Dialog is not cancelable
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Gets the login credentials prompt alert dialog
     *
     * @return the login credentials prompt alert dialog
     */
    private AlertDialog getLoginCredentialsPromptAlertDialog() {
        final Activity currentActivity = ApplicationManager
                .getInstance().getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        ApplicationConfiguration configuration = LibraryCpgManager.getInstance()
                .getEntity(ConfigurationStore.class)
                .anyApplicationConfiguration();

        // Set the title for the dialog
        String loginTitle;

        // If title exists in configuration, show title from configuration
        if (configuration != null &&
                configuration.getLoginTitle() != null &&
                configuration.getLoginTitle().length() > 0) {

            loginTitle = configuration.getLoginTitle();
        }
        // Title does not exist in configuration, show general title
        else {
            loginTitle = ConfigurationStore
                    .getApplicationName(currentActivity);
        }

        if (loginTitle != null && loginTitle.length() > 0) {
            if (Build.VERSION.SDK_INT < 21){
                Context context = ApplicationManager.getInstance().getCurrentActivity();
                int accentColorId = context.getResources().getIdentifier("cpg_accent_color", "color", context.getPackageName()); 
                int colorAccent = context.getResources().getColor(accentColorId);
                Spannable titleSpannable = new SpannableString( loginTitle );
                titleSpannable.setSpan( new ForegroundColorSpan( colorAccent ), 0, loginTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                builder.setTitle( titleSpannable );
            } else {
                builder.setTitle(loginTitle);
            }
        }
        // Get the layout inflater
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.login_credential_promt_alert_layout, null);
        builder.setView(view);

        final EditText username = (EditText) view.findViewById(R.id.login_credential_promt_alert_username);
        final EditText password = (EditText) view.findViewById(R.id.login_credential_promt_alert_password);

        // Add action buttons
        builder.setPositiveButton(R.string.UserLoginView_LoginButton_Title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String enteredUsername = username.getText().toString();
                        String enteredPassword = password.getText().toString();
                        runAuthenticationStrategy(enteredUsername, enteredPassword);

                    }
                });
        builder.setNegativeButton(R.string.Global_Alert_CancelButton_Title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (username != null){
                            InputMethodManager imm = (InputMethodManager) username.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                        } else if (password != null){
                            InputMethodManager imm = (InputMethodManager) password.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });

        if (LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration() != null) {

            final String createAccountURL = LibraryCpgManager.getInstance()
                    .getEntity(ConfigurationStore.class)
                    .anyApplicationConfiguration()
                    .getCreateAccountURL();

            if (createAccountURL != null && createAccountURL.length() > 0) {
                builder.setNeutralButton(R.string.UserLoginRegisterAlert_NewAccountButton_Title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                showWebPage(createAccountURL);
                            }
                        }
                );
            }
        }

        builder.setCancelable(false);

        return builder.create();
    }

    private void updatePositiveButtonEnable(final Button positiveButton, final EditText username, final EditText password) {
        boolean hasUsernameText = username.getText().length() > 0 ? true: false;
        boolean hasPasswordText = password.getText().length() > 0 ? true: false;
        positiveButton.setEnabled(hasUsernameText && hasPasswordText);
    }
    /**
     * Gets the default invalid login alert dialog
     *
     * @return the default invalid login alert dialog
     */
    private AlertDialog getDefaultInvalidLoginAlertDialog() {
        Activity currentActivity = ApplicationManager.getInstance()
                .getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        // Set title for alert
        builder.setTitle(R.string.UserLoginView_InvalidLoginAlert_Body);

        // Add the buttons
        builder.setPositiveButton(R.string.Global_Alert_RetryButton_Title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showLoginCredentialsPrompt();
                    }
                }
        );
        builder.setNegativeButton(R.string.Global_Alert_CancelButton_Title,
                null
        );

        // Dialog is not cancelable
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Gets the confirm logout alert dialog
     *
     * @return the confirm logout alert dialog
     */
    private AlertDialog getConfirmLogoutAlertDialog(String username) {
        final String authenticationStrategy = ApplicationManager.getInstance()
                .getApplicationContext().getResources()
                .getString(R.string.authentication_strategy);

        Activity currentActivity = ApplicationManager.getInstance()
                .getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        // Set the title for the dialog
        builder.setTitle(username);

        // Add action buttons

        builder.setPositiveButton(R.string.UserLoginView_LogoutButton_Title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (authenticationStrategy.equalsIgnoreCase("piano")) {
                            Piano.getInstance().logUserOut(new Piano.LoginHandler() {
                                @Override
                                public void onLoginResult(Piano.LoginResult loginResult, Exception e) {
                                    logoutUser();
                                }
                            });
                        } else if (authenticationStrategy.equalsIgnoreCase("external")) {
                            logoutUser();
                        }
                    }
                });
        builder.setNegativeButton(R.string.Global_Alert_CancelButton_Title,
                null
        );

        // Dialog is not cancelable
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Shows the given url in a web browser
     *
     * @param url the url of the web site to be shown
     */
    private void showWebPage(String url) {
        if (url != null && url.length() > 0) {
            Activity currentActivity = ApplicationManager.getInstance()
                    .getCurrentActivity();
            if (currentActivity == null)
                return;

            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                    .parse(url));
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Handles the message and web url from the supplied strategy
     *
     * @param strategy the external authentication strategy holding the response
     * @return Returns true is any of the message or web url fields has data and is handled accordingly.
     * Otherwise returns false so the caller can handle the error.
     */
    private boolean handleResponseMessageOrWebUrl(
            ExternalAuthenticationStrategy strategy) {

        final String message = strategy.getCustomMessage();
        final String redirectURL = strategy.getRedirectURL();
        final String redirectURLAction = strategy.getRedirectURLAction();

        if (message != null || redirectURL != null) {

            if (message == null) {
                // If there is no message, we just go directly to the web page
                showWebPage(redirectURL);
                return true;
            }

            final Context context = ApplicationManager.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Set the title and message for the dialog
            builder.setTitle(ConfigurationStore.getApplicationName(context));

            builder.setMessage(message);

            // Add action buttons
            builder.setPositiveButton(R.string.Global_Alert_OKButton_Title, null);
            if (redirectURL != null) {
                builder.setNeutralButton(
                        redirectURLAction == null ? context
                                .getString(R.string.Global_ViewButton_Title)
                                : redirectURLAction,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showWebPage(redirectURL);
                            }
                        }
                );
            }



            // Dialog is not cancelable
            builder.setCancelable(false);

            builder.create().show();

            return true;
        }

        return false;
    }
    /**
     * Gets The private shared preferences
     *
     * @return the preferences
     */
    protected SharedPreferences getPreferences() {
        Context context = ApplicationManager.getInstance()
                .getApplicationContext();

        return context.getSharedPreferences(PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
    }

}
