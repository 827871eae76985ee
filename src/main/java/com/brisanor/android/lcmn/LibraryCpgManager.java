package com.brisanor.android.lcmn;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.brisanor.android.cmn.ReaderActivity;
import com.brisanor.android.cmn.interfaces.ICpgManager;
import com.brisanor.android.cmn.managers.AbstractCpgManager;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.enums.AutomaticDeleteValue;
import com.brisanor.android.lcmn.managers.SyncManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

/**
 * Entity provider of the library. The application creates the concrete manager and stores it in
 * instance before onCreate runs.
 */
public abstract class LibraryCpgManager extends AbstractCpgManager implements ICpgManager {

    protected static ICpgManager instance;

    public static ICpgManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(final Context context) {
        super.onCreate(context);
        ApplicationManager.getInstance().setApplicationContext(context);
        ReaderActivity.setEntityProvider(this);
        registerDefaultNotificationChannel();
        runApplicationTypeMigration();
        startup();
    }

    /**
     * Runs once per process, after the application context is set. Registers the push token with
     * the content server.
     */
    public void startup() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            sendRegistrationTokenToBackend(token);
        }
    }

    @Override
    public void performSync() {
        getEntity(SyncManager.class).performSync();
    }

    /**
     * Deletes the files of finished downloads that were last read before the period chosen in the
     * settings.
     */
    public void performAutomaticDeletePublications() {
        PublicationStore publicationStore = getEntity(PublicationStore.class);
        if (ApplicationManager.getInstance().getForceResetLatReadForDownloadedPublications()) {
            publicationStore.resetLastReadDateForDownloadedPublications();
            ApplicationManager.getInstance().setForceResetLastReadForDownloadedPublications(false);
        }

        String value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(getApplicationContext().getString(R.string.automatic_delete_key), "0");
        List<Publication> publications = publicationStore.getAllPublicationsToAutomaticDelete(AutomaticDeleteValue.fromInt(Integer.parseInt(value)));
        if (publications != null) {
            for (Publication publication : publications) {
                publicationStore.deleteStoredFilesOfPublication(publication, null);
            }
        }
    }

    /**
     * Removes the new-issue notification, which is posted under the publication's id.
     */
    public void cancelNotificationRelevantToPublication(Publication publication) {
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(publication.getId().intValue());
    }
}
