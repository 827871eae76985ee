/*
 * Sets up the viewer application through the LibraryCpgManager base. getInstance creates one
 * manager lazily and also stores it in the inherited instance field, so lookups through the base
 * class find the same object. startup seeds a default ApplicationConfiguration from resources when
 * the store has none, sets static values shared by network requests, initializes Firebase and then
 * runs the base startup. performAutomaticDeletePublications compares downloaded publications with
 * the ids the content server currently lists and has the store delete the stored files of those it
 * returns.
 */
package com.brisanor.android.ve.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brisanor.android.cmn.interfaces.ICpgManager;
import com.brisanor.android.cmn.managers.ApplicationTypeMigrationManager;
import com.brisanor.android.cmn.utils.DeviceUtil;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.models.database.DownloadedPublication;
import com.brisanor.android.ve.network.ViewerNetworkRequest;
import com.brisanor.android.ve.stores.DownloadedPublicationStore;
import com.brisanor.android.ve.stores.ViewerPublicationStore;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewerCpgManager extends LibraryCpgManager {

    /**
     * Holds the single manager returned by getInstance.
     */
    private static ICpgManager mViewerInstance;

    @Override
    public void onCreate(final Context applicationContext) {
        // The base setup runs first; after it the publication store is created straight away
        // rather than on its first lookup.
        super.onCreate(applicationContext);

        /*Instantiate the publication store eagerly*/
        getEntity(ViewerPublicationStore.class);
    }

    public static ICpgManager getInstance(){
        if (mViewerInstance == null) {
            // Assigning to both fields means the base class's instance refers to this viewer
            // manager.
            instance = mViewerInstance = new ViewerCpgManager();
        }
        return mViewerInstance;
    }

    @Override
    protected ApplicationTypeMigrationManager instantiateApplicationTypeManager(SharedPreferences preferences) {
        // Gives the base class the viewer's migration rules in place of the default manager.
        return new ViewerApplicationTypeMigrationManager(preferences);
    }

    @Override
    public void startup() {
        //Initialize only if empty
        if (getEntity(ConfigurationStore.class).anyApplicationConfiguration() == null) {

            //Create with default values from resources
            Resources res = getApplicationContext().getResources();
            ApplicationConfiguration config = new ApplicationConfiguration();
            // Timestamps the seeded configuration with the current time.
            config.setModificationDate(new Date());
            config.setFlurryKey(res.getString(R.string.flurryKey));
            config.setGaKey(res.getString(R.string.ga_trackingId));
            config.setHttpReferer(res.getString(R.string.httpReferer));
            config.setShareEmailBody(res.getString(R.string.shareEmailBody));
            config.setAppStoreApplicationURL(res.getString(R.string.appStoreApplicationURL));
            config.setGuestUsername(res.getString(R.string.guest_username));
            config.setGuestPassword(res.getString(R.string.guest_password));
            config.setIsWhitelabeled(res.getBoolean(R.bool.whitelabeled));
            config.setFeedbackCustomEmail(res.getString(R.string.feedbackCustomEmail));
            config.setFeedbackEnabled(res.getBoolean(R.bool.feedbackEnabled));
            config.setLoginActionButtonType(res.getString(R.string.loginActionButtonType));
            config.setLoginActionButtonURL(res.getString(R.string.loginActionButtonURL));
            config.setTourAtFirstLaunch(res.getBoolean(R.bool.tourAtFirstLaunch));
            config.setResourcesZipPath(res.getString(R.string.resourcesZipPath));
            getEntity(ConfigurationStore.class).insertOrReplace(config);
        }

        /**
         * Configure NetworkRequests
         */
        //Set endpoints
        CoverpageNetworkRequest.BASE_URL = System.getProperty("ve.baseUrl", "https://api.magazine-host.example/");

        // These static values are shared by all requests and are set on each startup, before
        // super.startup() runs.
        CoverpageNetworkRequest.DEVICE_MODEL = DeviceUtil.getDeviceModel();
        CoverpageNetworkRequest.SYSTEM_VERSION = DeviceUtil.getSystemVersion();
        // The language code comes from the default locale at startup; a locale change afterwards
        // is not picked up until startup runs again.
        ViewerNetworkRequest.DEVICE_LANGUAGE = Locale.getDefault().getLanguage();

        //Initialize Firebase
        FirebaseApp.initializeApp(getApplicationContext());
        // The base startup runs last, after the configuration, request values and Firebase are set
        // up.
        super.startup();
    }

    @Override
    public void performAutomaticDeletePublications() {
        //Ensure default last read dates exist
        getEntity(DownloadedPublicationStore.class).setDefaultLastReadDateIfNeeded();

        // Publications the content server currently lists; their ids define which downloads are
        // still current.
        List<Publication> loadedPublications = getEntity(ViewerPublicationStore.class).getAllPublicationsFromContentServer();
        // Pre-sized to one slot per publication; an empty list gives an empty id list.
        List<Long> currentIssueIDs = new ArrayList<Long>(loadedPublications.size());

        /**
         * Collect the IDs of publications known to the content server
         */
        for (Publication issue : loadedPublications) {
            currentIssueIDs.add(issue.getRecordId());
        }

        DownloadedPublicationStore downloadedPublicationStore = getEntity(DownloadedPublicationStore.class);
        // The store picks the entries to remove based on the current ids, and the stored files of
        // each one are deleted.
        List<DownloadedPublication> orphans = downloadedPublicationStore.getAllDownloadedPublicationsToAutomaticDelete(currentIssueIDs);
        for (DownloadedPublication downloaded : orphans) {
            downloadedPublicationStore.deleteStoredFilesOfPublication(downloaded);
        }
    }
}
