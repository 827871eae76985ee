/*
 * Moves data over when the application type saved from the last launch is not VIEWER. It copies
 * the downloaded publications from ViewerPublicationStore into DownloadedPublicationStore, logs
 * the user out, and saves VIEWER through saveApplicationType. A later call that receives VIEWER
 * returns at once.
 */
package com.brisanor.android.ve.managers;

import android.content.SharedPreferences;

import com.brisanor.android.cmn.managers.ApplicationTypeMigrationManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;
import com.brisanor.android.ve.stores.DownloadedPublicationStore;
import com.brisanor.android.ve.stores.ViewerPublicationStore;

import java.util.List;

public class ViewerApplicationTypeMigrationManager extends ApplicationTypeMigrationManager {

    public ViewerApplicationTypeMigrationManager(SharedPreferences preferences) {
        super(preferences);
    }

    @Override
    protected void performMigration(ApplicationType lastLaunchedType) {

        // An early return leaves stored publications and the login state untouched.
        if (lastLaunchedType == ApplicationType.VIEWER)
            return;

        /**
         * Last launched application was not the Viewer:
         * move downloaded publications into the downloaded publication store
         */
        List<Publication> downloadedPublications = ViewerCpgManager.getInstance()
                .getEntity(ViewerPublicationStore.class)
                .getDownloadedPublications();

        // A null or empty list only skips the copy; the logout and the saving of the type still
        // happen.
        if(downloadedPublications != null && !downloadedPublications.isEmpty()) {
            for(Publication publication : downloadedPublications)
            {
                ViewerCpgManager.getInstance()
                        .getEntity(DownloadedPublicationStore.class)
                        .insertOrReplaceDownloadedPublication(publication);
            }
        }

        //Logout user
        ViewerCpgManager.getInstance()
                .getEntity(ViewerAuthenticationManager.class)
                .logout();

        //Save Viewer as new ApplicationType
        saveApplicationType(ApplicationType.VIEWER);
    }
}
