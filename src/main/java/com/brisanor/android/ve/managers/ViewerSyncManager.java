/*
 * Syncs Publication, ApplicationConfiguration and Device records for the desired title, and adds
 * three things to the base SyncManager: a single re-login retry, pruning of local publications,
 * and the EXTERNAL_WEB purchase type for non-free publications. _reauthenticating and
 * _contextForResync are shared by three methods. handleSyncErrorResponse starts a login on error
 * code 31, onEventMainThread repeats the sync once an AuthenticationStatusChangedEvent reports a
 * logged-in user, and syncFinished clears the flag. A second code 31 while the flag is still set
 * is not retried: it clears the flag and returns false.
 */
package com.brisanor.android.ve.managers;

import android.content.Context;

import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.interfaces.IJSONNetworkRequest;
import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.events.AuthenticationStatusChangedEvent;
import com.brisanor.android.lcmn.managers.SyncManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDao;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;
import com.brisanor.android.ve.network.ViewerSyncNetworkRequest;
import com.brisanor.android.ve.stores.DownloadedPublicationStore;
import com.brisanor.android.ve.stores.ViewerTitleStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSyncManager extends SyncManager {

    /**
     * True from the start of a re-login until the sync finishes or a later error response clears
     * it.
     */
    private boolean _reauthenticating = false;
    /**
     * The context of the failed sync, kept to run the repeated sync and released after it starts.
     */
    private Context _contextForResync = null;

    public ViewerSyncManager(IAbstractEntityProvider entityProvider) {
        super(entityProvider);
    }

    @Override
    protected void initializeSyncingEntittyNames() {
        // The capacity of 3 matches the three entity names added.
        syncingEntityNames = new ArrayList<String>(3);
        syncingEntityNames.add(Publication.class.getName());
        syncingEntityNames.add(ApplicationConfiguration.class.getName());
        syncingEntityNames.add(Device.class.getName());
    }

    @Override
    protected IJSONNetworkRequest instantiateSyncNetworkRequest(Date lastUpdate) {
        // Requires a desired title to be set; the request is limited to that title's record id.
        Long titleId = ViewerCpgManager.getInstance()
                .getEntity(ViewerTitleStore.class)
                .getDesiredTitle()
                .getRecordId();

        return new ViewerSyncNetworkRequest(NetworkRequest.NetworkRequestMethod.GET, titleId);
    }

    @Override
    protected boolean handleSyncErrorResponse(JSONObject jsonObject, Context context) {
        // Stays -1 when the response has no error object or no integer code, and -1 falls to the
        // else branch.
        int errorCode = -1;
        try {
            JSONObject errorObject = jsonObject.getJSONObject("error");
            errorCode = errorObject.getInt("code");
        }
        catch (JSONException e) { }

        // For example, a first code 31 sets the flag and returns true. If the repeated sync fails
        // with 31 again, the flag is still set, so the else branch clears it and returns false.
        if (errorCode == 31 && !_reauthenticating) {

            //Start relogin, the sync is repeated once the user is logged in
            _reauthenticating = true;
            _contextForResync = context;

            ViewerAuthenticationManager authManager = getProvider()
                    .getEntity(ViewerAuthenticationManager.class);

            String username = authManager.getUsername();
            String password = authManager.getPassword();

            // Logs in again with the stored credentials; the sync resumes in onEventMainThread
            // when the login status event arrives.
            authManager.startUserLoginFlow(username, password);
            return true;
        }
        else {
            _reauthenticating = false;
            return false;
        }
    }

    @Override
    protected void syncFinished(Context context, boolean success, int totalChangesInResponse, List<Publication> updatedPublications, List<Publication> insertedPublications) {
        //Clear reauthenticating flag
        _reauthenticating = false;

        // Pruning happens only on success; super.syncFinished below runs either way.
        if (success) {
            List<Publication> publicationsInResult = new ArrayList<Publication>();
            List<Publication> publicationsToDelete = new ArrayList<Publication>();

            // Null lists count as empty. If both are null, the result is empty and every stored
            // publication is deleted.
            if (updatedPublications != null) {
                publicationsInResult.addAll(updatedPublications);
            }
            if (insertedPublications != null) {
                publicationsInResult.addAll(insertedPublications);
            }

            //Remove local stored publications which does not exists in the response anymore

            //Get stored publications
            PublicationDao publicationDao = (PublicationDao) LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getDao(Publication.class);
            // Loads the entire publication table to compare with the result.
            List<Publication> storedPublications = publicationDao.loadAll();

            //Search all publications from the database which cannot be found in the updatedPublications and insertedPublications and remove them
            for (Publication dbPublication : storedPublications) {
                boolean skip = false;

                for (Publication changedPublication : publicationsInResult) {
                    // Matching is by product identifier, so a stored publication with a null
                    // identifier never matches and is always deleted.
                    if (dbPublication.getProductIdentifier() != null && dbPublication.getProductIdentifier().equals(changedPublication.getProductIdentifier())) {
                        skip = true;
                        break;
                    }
                }

                if (!skip) {
                    publicationsToDelete.add(dbPublication);
                }
            }

            // Deletes all unmatched rows in one transaction.
            publicationDao.deleteInTx(publicationsToDelete);
        }

        super.syncFinished(context, success, totalChangesInResponse, updatedPublications, insertedPublications);
    }

    @Override
    protected void processInsertedPublication(Context context, Publication insertedPublication) {
        //Update downloaded publication
        ViewerCpgManager.getInstance()
                .getEntity(DownloadedPublicationStore.class)
                .updatePublicationViaDownlodadedPublicationIfExists(insertedPublication);

        // The downloaded-publication copy is updated before the base processing runs.
        super.processInsertedPublication(context, insertedPublication);

        // A null isFree leaves the purchase type alone. It is set after the base processing; the
        // row is saved below.
        if(insertedPublication.getIsFree() != null && !insertedPublication.getIsFree())
        {
            insertedPublication.setPurchaseTypeEnum(PurchaseType.EXTERNAL_WEB);
        }
        // The base class stored the row before these changes.
        insertedPublication.update();
    }

    @Override
    protected void processUpdatedPublication(Publication updatedPublication) {
        //Update downloaded publication
        ViewerCpgManager.getInstance()
                .getEntity(DownloadedPublicationStore.class)
                .updatePublicationViaDownlodadedPublicationIfExists(updatedPublication);

        super.processUpdatedPublication(updatedPublication);

        // Same rule as for inserted publications: only an explicit false overrides the purchase
        // type with EXTERNAL_WEB.
        if(updatedPublication.getIsFree() != null && !updatedPublication.getIsFree())
        {
            updatedPublication.setPurchaseTypeEnum(PurchaseType.EXTERNAL_WEB);
        }
        // Saves the row after the override, so the changes made after the base processing are
        // stored.
        updatedPublication.update();
    }

    public void onEventMainThread(AuthenticationStatusChangedEvent event) {
        // Acts only while a re-login is pending and the user is logged in, so logout events are
        // ignored. The inherited isSyncInProgress flag is reset before the sync is repeated with
        // the saved context.
        if (_reauthenticating && event.isUserLoggedIn) {
            isSyncInProgress = false;
            performSync(_contextForResync);
            _contextForResync = null;
        }
    }
}
