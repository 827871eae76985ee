/*
 * Supplies the Google Analytics side of the base AnalyticsManager's hooks and adds issue- and
 * subscription-level logging calls. Keys come from the stored ApplicationConfiguration first and
 * from string resources second, and a tracker is created only for a non-empty GA key. Every Flurry
 * hook here is empty, so the Flurry parameter maps the log methods build are handed to a no-op.
 * Each log method turns its arguments into a GA event of category, action and label through
 * makeParams and makeBuilder. It then sends the event through the tracker the base class returns
 * for the current context, and the event is dropped when that tracker is null or not a Tracker.
 */
package com.brisanor.android.lcmn.managers;

import android.content.Context;

import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.AnalyticsManager;
import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class LibraryAnalyticsManager extends AnalyticsManager {

    //region Constructors

    public LibraryAnalyticsManager(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
    }

    //endregion

    //region Overrides

    @Override
    protected String provideFlurryKey() {

        String flurryKey = null;

        // A non-empty configuration key wins; the resource "flurryKey" is consulted only when the
        // configuration is missing or its key is empty.
        ApplicationConfiguration configuration = LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();

        if( configuration != null && configuration.getFlurryKey() != null && configuration.getFlurryKey().length() > 0 ){
            flurryKey = configuration.getFlurryKey();
        }

        //try to get key from resources
        if( flurryKey == null && getContext() != null ) {
            Object obj = ResourcesUtil.getResource( getContext(), "flurryKey", ResourcesUtil.Type.STRING );
            if( obj != null && obj instanceof String ) {
                String key = (String)obj;
                // An empty resource string is ignored, so the result stays null.
                if( key != null && key.length() > 0 ) {
                    flurryKey = key;
                }
            }
        }

        return flurryKey;
    }

    @Override
    protected String provideGAKey() {
        String gaKey = null;

        ApplicationConfiguration configuration = LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();

        // The configuration key is used only when it is non-empty; otherwise the "ga_trackingId"
        // resource is tried.
        if( configuration != null && configuration.getGaKey() != null && configuration.getGaKey().length() > 0 ){
            gaKey = configuration.getGaKey();
        }

        //try to get key from resources
        if( gaKey == null && getContext() != null ) {
            Object obj = ResourcesUtil.getResource( getContext(), "ga_trackingId", ResourcesUtil.Type.STRING );
            if( obj != null && obj instanceof String ) {
                // Unlike the Flurry key, an empty resource string is returned as is, and
                // provideNewGoogleAnalyticsTracker then yields no tracker for it.
                gaKey = (String)obj;
            }
        }
        return gaKey;
    }

    @Override
    protected Object provideGoogleAnalytics(Context ctx) {
        // Uses the application context of ctx, so the instance is not tied to the calling
        // activity.
        return GoogleAnalytics.getInstance(ctx.getApplicationContext());
    }

    @Override
    protected Object provideNewGoogleAnalyticsTracker(Object gaInstance, String gaKey) {
        Object gaTracker = null;

        // Returns null unless the key is non-empty and the instance is a GoogleAnalytics; a null
        // tracker turns every later send into a no-op.
        if( gaKey != null && gaKey.length() > 0 && gaInstance != null && gaInstance instanceof GoogleAnalytics ){
            GoogleAnalytics googleAnalytics = (GoogleAnalytics)gaInstance;

            if( googleAnalytics != null ){
                gaTracker = googleAnalytics.newTracker(gaKey);
            }
        }

        return gaTracker;
    }

    @Override
    protected void setGoogleAnalyticsTrackerTimeout(Object gaTrackerObj, int timeout) {
        // This setter and the two below ignore any object that is not a Tracker, without reporting
        // it.
        if( gaTrackerObj != null && gaTrackerObj instanceof Tracker ){
            ((Tracker)gaTrackerObj).setSessionTimeout(timeout);
        }
    }

    @Override
    protected void setGoogleAnalyticsExceptionReporting(Object gaTrackerObj, boolean arg) {
        if( gaTrackerObj != null && gaTrackerObj instanceof Tracker ){
            ((Tracker)gaTrackerObj).enableExceptionReporting(arg);
        }
    }

    @Override
    protected void setGoogleAnalyticsScreenName(Object gaTrackerObj, String screenName) {
        if( gaTrackerObj != null && gaTrackerObj instanceof Tracker ){
            ((Tracker)gaTrackerObj).setScreenName(screenName);
        }
    }

    @Override
    protected void googleAnalyticsTrackerSend(Object gaTrackerObj, Map<String,String> params) {
        // A missing tracker silently drops the event.
        if( gaTrackerObj == null ){
            return;
        }

        if( gaTrackerObj instanceof Tracker ){
            ((Tracker)gaTrackerObj).send(params);
        }
    }

    @Override
    protected Map<String,String> makeParams(String level1, String level2, String level3 ){
        // The cast depends on makeBuilder returning a HitBuilders.EventBuilder; any other type
        // would throw ClassCastException here.
        HitBuilders.EventBuilder builder = (HitBuilders.EventBuilder) makeBuilder( level1, level2, level3 );
        return builder.build();
    }

    @Override
    protected Map<String,String> makeParams(String level1, String level2, String level3, long value ){
        HitBuilders.EventBuilder builder = (HitBuilders.EventBuilder) makeBuilder( level1, level2, level3 );
        // Adds the numeric event value to the same category, action and label.
        builder.setValue(value);
        return builder.build();
    }

    @Override
    protected Object makeBuilder( String level1, String level2, String level3 ){
        // level1 becomes the GA category, level2 the action and level3 the label.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        builder.setCategory(level1);
        builder.setAction(level2);
        builder.setLabel(level3);

        return builder;
    }

    @Override
    public void sendGoogleAnalyticsScreenView(Context ctx){
        Object gaTrackerObj = getGoogleAnalyticsTracker(ctx);

        if( gaTrackerObj == null || !(gaTrackerObj instanceof Tracker) ){
            return;
        }

        Tracker gaTracker = (Tracker)gaTrackerObj;
        // The builder sets no screen name, so the hit uses whatever name
        // setGoogleAnalyticsScreenName last put on the tracker.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        gaTracker.send(builder.build());
    }

    /**
     * All Flurry hooks are empty, so every flurryAgentLogEvent call in this class does nothing.
     */
    @Override
    protected void flurryAgentEndSession(Context context) {
    }

    @Override
    protected void flurryAgentInit(Context context, String flurryKey) {
    }

    @Override
    protected void flurryAgentLogEvent(String eventName, Map<String, String> params) {
    }

    @Override
    protected void flurryAgentStartSession(Context context) {
    }

    @Override
    protected boolean isFlurryAgentSessionActive() {
        // Always reports no active Flurry session.
        return false;
    }

    //endregion

    //region Public Methods

    public void logPreviewPageViewStart(String productId, String issueTitle) {

        //save flurry event
        Map<String, String> articleParams = new HashMap<String, String>();
        // KEY_ID and KEY_ISSUE_TITLE come from the base class and are shared by all issue-level
        // Flurry maps.
        articleParams.put(KEY_ID, productId);
        articleParams.put( KEY_ISSUE_TITLE, issueTitle );

        flurryAgentLogEvent(EVENT_NAME_PREVIEW_PAGES_VIEW, articleParams);

        //save google analytics event
        Object gaTracker = getGoogleAnalyticsTracker( getContext() );
        // The product id is used as the GA category, e.g. ("issue3", "preview", "Issue 3").
        Map<String,String> gaEvent = makeParams( productId, GoogleAnalyticsContract.Action.PREVIEW, issueTitle );
        googleAnalyticsTrackerSend( gaTracker, gaEvent );
    }

    public void logIssuePurchases(String productId, String issueTitle, Price price) {

        //save flurry entry
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(KEY_ID, productId);
        articleParams.put(KEY_ISSUE_TITLE, issueTitle);

        flurryAgentLogEvent(EVENT_NAME_ISSUE_PURCHASE, articleParams);

        //save google analytics event
        String issueLabel = null;
        // The label is title and price joined by "|", e.g. "Issue 3" at "2.99" gives "Issue
        // 3|2.99". Without a non-empty price the label is null, so the title is not sent either.
        if( price != null && price.getValue() != null && price.getValue().length() > 0 ) {
            issueLabel = issueTitle + "|" + price.getValue();
        }
        Object tracker = getGoogleAnalyticsTracker( getContext() );
        // Unlike the issue events, the category here is the fixed "purchases" rather than the
        // product id.
        Map<String,String> gaEvent = makeParams( GoogleAnalyticsContract.Category.PURCHASES, GoogleAnalyticsContract.Action.ISSUE_PURCHASE, issueLabel );
        googleAnalyticsTrackerSend( tracker, gaEvent );
    }

    public void logSubscriptionPurchase( String subscriptionType, String currentSubscription, Price price ){
        //save flurry entry
        Map<String, String> articleParams = new HashMap<String, String>();
        // Only the subscription type goes to Flurry; the GA label is built from the current
        // subscription and the price.
        articleParams.put("subscription-type", subscriptionType);

        flurryAgentLogEvent(EVENT_NAME_SUBSCRIPTION_PURCHASE, articleParams);

        //save google analytics entry
        if( currentSubscription == null || currentSubscription.length() <= 0 ){
            // Empty is treated like null so that no leading space appears below.
            currentSubscription = null;
        }
        if (price != null && price.getValue() != null && price.getValue().length() > 0) {
            // The label becomes "monthly 4.99" with both parts, "4.99" with price only, "monthly"
            // with subscription only, and null with neither.
            if (currentSubscription != null)
                currentSubscription = currentSubscription + " " + price.getValue();
            else
                currentSubscription = price.getValue();
        }

        Object tracker = getGoogleAnalyticsTracker(getContext());
        Map<String, String> gaEvent = makeParams(GoogleAnalyticsContract.Category.PURCHASES,
                GoogleAnalyticsContract.Action.SUBSCRIPTIONS,
                currentSubscription);
        googleAnalyticsTrackerSend(tracker, gaEvent);
    }

    public void logPublicationDownload( String productId, String issueTitle, PublicationDownloadState downloadState, String purchaseModel ) {

        // Any state other than FINISHED, CANCELED or ERROR, including null, is reported as
        // "Unknown".
        String state = "Unknown";

        if( downloadState == PublicationDownloadState.FINISHED )
            state = "Successfull";
        else if( downloadState == PublicationDownloadState.CANCELED )
            state = "Canceled";
        else if( downloadState == PublicationDownloadState.ERROR )
            state = "Failed";

        //save flurry
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(KEY_ID, productId);
        articleParams.put( KEY_ISSUE_TITLE, issueTitle );
        articleParams.put( "state", state );
        if( purchaseModel != null ) {
            articleParams.put( "purchase-model", purchaseModel );
        }
        else {
            // A null purchase model is stored as "-" so the key is always present.
            articleParams.put( "purchase-model", "-" );
        }

        flurryAgentLogEvent(EVENT_NAME_ISSUE_DOWNLOAD, articleParams);

        //save google analytics event
        Object gaTracker = getGoogleAnalyticsTracker(getContext());
        // GA gets the mapped state as its label; the purchase model only reaches the Flurry map.
        Map<String,String> gaEvent = makeParams( productId, GoogleAnalyticsContract.Action.DOWNLOAD, state );
        googleAnalyticsTrackerSend( gaTracker, gaEvent );
    }

    public void logIssueView(String productId, String issueTitle) {

        //save flurry log
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(KEY_ID, productId);
        articleParams.put( KEY_ISSUE_TITLE, issueTitle );

        flurryAgentLogEvent(EVENT_NAME_ISSUE_VIEW, articleParams);

        //save google analytics event
        Object gaTracker = getGoogleAnalyticsTracker(getContext());
        // Same layout as the preview event: product id as category, "read" as action, title as
        // label.
        Map<String,String> gaEvent = makeParams( productId, GoogleAnalyticsContract.Action.READ, issueTitle );
        googleAnalyticsTrackerSend( gaTracker, gaEvent );
    }

    //endregion

    //region Private Properties

    private static class GoogleAnalyticsContract{
        public static class Category {
            /**
             * Private, yet reachable from the outer class because the classes are nested.
             */
            private static String PURCHASES = "purchases";
        }

        public static class Action {
            /**
             * These literals are sent unchanged as the GA action, so editing one changes the
             * recorded event.
             */
            public static String PREVIEW = "preview";
            public static String DOWNLOAD = "download";
            public static String READ = "read";
            public static String ISSUE_PURCHASE = "issue_purchase";
            public static String SUBSCRIPTIONS = "subsriptions";
        }
    }

    //endregion
}
