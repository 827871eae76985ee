/*
 * Keeps the local database in step with the server by sending the newest local modification date
 * in a sync request and then writing the returned JSON changes for Title, Subscription,
 * Publication, ApplicationConfiguration and Device, in that order. A sync starts from performSync
 * or from a content-available push event, and the request's completion handler carries control
 * into handleSyncResponse, then processRemoteChanges, then syncFinished. syncFinished posts an
 * update event for each changed downloaded publication, notifies about or downloads each newly
 * inserted publication, and posts a SyncEvent. The isSyncInProgress flag is set when a run starts
 * and cleared in syncFinished, so a second call made while a request is running is ignored.
 */
package com.brisanor.android.lcmn.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.R;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.interfaces.IJSONNetworkRequest;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.SyncNetworkRequest;
import com.brisanor.android.cmn.utils.NotificationIconSupport;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.events.ContentAvailableGCMEvent;
import com.brisanor.android.lcmn.events.DownloadedPublicationUpdatedEvent;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.BasicSyncEntity;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionType;
import com.brisanor.android.lcmn.models.database.Title;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the sync state for one application instance and registers itself on the default EventBus
 * as soon as it is built, so it receives push events from then on.
 */
public class SyncManager extends AbstractEntity {

    private static final Logger logger = LoggerFactory.getLogger(SyncManager.class);
    /**
     * Fully qualified class names that are synced, in processing order; both the modification-date
     * scan and the change loop walk this list, and each name must resolve through Class.forName to
     * a BasicSyncEntity with a DAO in the writable session.
     */
    protected List<String> syncingEntityNames;
    /**
     * True from the start of performSync until syncFinished runs; while it is set, further
     * performSync calls return at once.
     */
    protected boolean isSyncInProgress;
    /**
     * Called once, at the end of processRemoteChanges and on the same thread, with the total
     * change count and the publications that were updated or newly inserted in that pass.
     */
    public interface SyncProcessCompletionHandler {
        void onComplete(int changesCount, List<Publication> updatedPublications, List<Publication> insertedPublications);
    }

    /**
     * Building the name list must come before registering, because an event delivered straight
     * after registration starts a sync that walks the list.
     */
    public SyncManager(IAbstractEntityProvider application) {
        super(application);
        this.initializeSyncingEntittyNames();
        EventBus.getDefault().register(this);
    }

    // configuration

    protected void initializeSyncingEntittyNames() {
        // Title comes first so that a replaced title, which wipes subscriptions and publications,
        // is handled before those entities are applied from the same response.
        this.syncingEntityNames = new ArrayList<>(5);
        this.syncingEntityNames.add(Title.class.getName());
        this.syncingEntityNames.add(Subscription.class.getName());
        this.syncingEntityNames.add(Publication.class.getName());
        this.syncingEntityNames.add(ApplicationConfiguration.class.getName());
        this.syncingEntityNames.add(Device.class.getName());
    }

    // event handling
    
    public void onEventMainThread(ContentAvailableGCMEvent event) {
        // Handler name follows the EventBus convention for delivery on the main thread; the
        // event's context is what later lets new publications raise notifications or start the
        // download service.
        this.performSync(event.context);
    }

    // syncing

    public void performSync() {
        // With no context, inserted publications are stored but neither notified nor downloaded,
        // because processInsertedPublication returns at once on a null context.
        this.performSync(null);
    }

    public void performSync(final Context context) {
        // Guards against overlapping runs; the flag is reset only inside syncFinished, on both the
        // success and the failure path.
        if (this.isSyncInProgress) {
            // already syncing...
            return;
        }
        
        this.isSyncInProgress = true;
        
        // get latest change date for all syncing entities
        final Date latestModificationDate = this.getLatestModificationDateForSyncingEntities();
        // Subclasses can supply a different request here; a null request ends the attempt before
        // anything is sent.
        final IJSONNetworkRequest syncRequest = this.instantiateSyncNetworkRequest(latestModificationDate);
        if (syncRequest == null) {
            return;
        }
        syncRequest.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object response) {
                // Runs when the request succeeds; the parsed JSON body is read from the request
                // object, not from the raw response argument.
                handleSyncResponse(syncRequest.getJSONResponse(), context, latestModificationDate);
            }

            @Override
            public void onError(Exception error) {
                logger.error("Sync network request failed with error.", error);
                // A network failure still goes through syncFinished, so the in-progress flag is
                // cleared and a failed SyncEvent with zero changes is posted.
                syncFinished(context, false, 0, null, null);
            }
        });
    }

    /**
     * Hook for subclasses; the default builds a SyncNetworkRequest that asks for changes newer
     * than the given date.
     */
    protected IJSONNetworkRequest instantiateSyncNetworkRequest(final Date latestModificationDate) {
        return new SyncNetworkRequest(latestModificationDate);
    }

    /**
     * Branches on the "response" status field: an exact "KO" goes to the error hook, and anything
     * else is applied as changes.
     */
    protected void handleSyncResponse(JSONObject response, final Context ctx, final Date latestModificationDate) {
        logger.info("Sync request finished successfully.");
        // Only the epoch date counts as a first sync; a forced full resync asks for changes since
        // Date(1), so it is not first sync and records are still looked up by id and updated in
        // place.
        Boolean isFirstSync = latestModificationDate.compareTo(new Date(0)) == 0;
        if (isFirstSync) {
            logger.info("This is the first, initial sync.");
        } else {
            logger.info("Syncing data since " + latestModificationDate.toGMTString());
        }
        
        // Defaults to "OK", so a body without a "response" field is treated as a normal change
        // set.
        String responseStatus = "OK";
        try {
            responseStatus = response.getString("response");
        } catch (JSONException ignored) {
        }
        if (responseStatus.equals("KO")) {
            // The base hook returns false, which ends the run as failed; a subclass returning true
            // skips syncFinished here, and the in-progress flag stays set until syncFinished is
            // called elsewhere.
            if (!this.handleSyncErrorResponse(response, ctx)) {
                this.syncFinished(ctx, false, 0, null, null);
            }
        } else {
            // processRemoteChanges calls this handler synchronously at its end, so syncFinished
            // runs before handleSyncResponse returns.
            this.processRemoteChanges(response, isFirstSync, new SyncManager.SyncProcessCompletionHandler() {
                @Override
                public void onComplete(int changesCount, List<Publication> updatedPublications, List<Publication> insertedPublications) {
                    logger.info("Remote changes completed succesfully, {} changes found, {} updated publications.", changesCount, updatedPublications.size());
                    syncFinished(ctx, true, changesCount, updatedPublications, insertedPublications);
                }
            });
        }
    }
    
    /**
     * Final step of every run that reaches the response or error handlers; the publication lists
     * are null on failure paths, and those loops are then skipped.
     */
    protected void syncFinished(Context context, boolean successful, int changesCount, List<Publication> updatedPublications, List<Publication> insertedPublications) {
        // Cleared first, so any sync started from an event posted further down is not ignored.
        this.isSyncInProgress = false;
        
        // handle changed publications
        if(updatedPublications != null) {
            // Updated publications are handled before inserted ones, and each list is walked in
            // the order the server sent its changes.
            if (updatedPublications.size() > 0) {
                for (Publication publication : updatedPublications) {
                    this.processUpdatedPublication(publication);
                }
            }
        }
        if(insertedPublications != null) {
            if (insertedPublications.size() > 0) {
                for (Publication publication : insertedPublications) {
                    this.processInsertedPublication(context, publication);
                }
            }
        }
        
        // dispatch general event
        this.dispatchSyncEvent(successful, changesCount);
    }
    
    /**
     * Posts nothing once this manager has been unregistered from the default bus, so a detached
     * instance sends no SyncEvent.
     */
    protected void dispatchSyncEvent(final boolean successful, final int changesCount) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().post(new SyncEvent(successful, changesCount));
        }
    }
    
    protected void processUpdatedPublication(final Publication publication) {
        // Fires only for a fully downloaded copy older than the synced record, for example
        // downloaded version 2 against version 3; an unfinished download or an equal version posts
        // nothing.
        if (publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED && publication.getDownloadedVersion() < publication.getVersion()) {
            EventBus.getDefault().post(new DownloadedPublicationUpdatedEvent(publication));
        }
    }
    
    /**
     * Decides for one new publication whether to show a notification or start a download, based on
     * the user's settings, Wi-Fi state, foreground state and the publication's action state.
     */
    protected void processInsertedPublication(final Context context, Publication publication) {
        // nothing to do without a context
        if (context == null) {
            return;
        }
        
        // Foreground state decides the branch below: in the foreground the download or alert
        // happens at once, in the background a service is started.
        boolean isApplicationInForeground = ApplicationManager.getInstance().isApplicationInForeground();
        PublicationDownloader downloader = publication.getDownloader();
        Intent service = null;
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Both settings default to false, so until the user turns automatic download on, every new
        // publication only produces a notification.
        boolean isAutomaticDownloadOn = settings.getBoolean("automatic_download_key", false);
        boolean isAutomaticDownloadViaCellularDataOn = settings.getBoolean("automatic_download_via_cellular_data_key", false);
        
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Cellular is not checked directly; being off Wi-Fi is treated as being on cellular data.
        boolean isOnWifi = wifiInfo.isConnected();
        
        // if automatic downloads are not allowed, notify the user instead
        if (!isAutomaticDownloadOn || (!isAutomaticDownloadViaCellularDataOn && !isOnWifi)) {
            // Reached when automatic download is off, or on but with cellular downloads off and no
            // Wi-Fi; for example auto on, cellular off, Wi-Fi off gives a notification and no
            // download.
            Intent notificationIntent = new Intent(context, LibraryActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("new_publication_available", true);
            notificationIntent.putExtra("product-identifier", publication.getProductIdentifier());
            // The publication id as the request code gives each notification its own PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, publication.getId().intValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Uses the "default_channel_id" channel; the text, icon and colour come from shared
            // resources, and tapping the notification opens the library with the product
            // identifier as an extra.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id");
            builder.setContentTitle(publication.getName());
            builder.setContentText(context.getResources().getString(R.string.Application_NewIssueAvailableToDownloadNotification_Body));
            builder.setSubText(context.getResources().getString(R.string.Library_ReadButton_Title));
            builder.setSmallIcon(NotificationIconSupport.getNotificationIcon(context));
            builder.setColor(NotificationIconSupport.getHighlightColor(context));
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using the publication id as the notification id means a later sync of the same
            // publication replaces its notification instead of adding a second one.
            notificationManager.notify(publication.getId().intValue(), builder.build());
            
            return;
        }
        
        // The configurator maps the publication to an action state; only free, purchased,
        // subscription and sandbox states lead to any action here.
        switch (PublicationActionConfigurator.configure(publication)) {

            case IS_FREE:
                // In the foreground the purchase type is set to FREE only when a downloader
                // exists, immediately before the download starts.
                if (isApplicationInForeground) {
                    if (downloader != null) {
                        publication.setPurchaseTypeEnum(PurchaseType.FREE);
                        publication.getDownloader().initiateDownload();
                    }
                } else {
                    // In the background the download is handed to the service, which receives only
                    // the product identifier and must look the publication up itself.
                    service = new Intent(context, NewIssueAvailableForDownloadService.class);
                    service.putExtra("product-identifier", publication.getProductIdentifier());
                }
                break;

            // Purchased publications keep their existing purchase type; only the download is
            // started or handed to the service.
            case IS_PURCHASED:
                if (isApplicationInForeground) {
                    if (downloader != null) {
                        publication.getDownloader().initiateDownload();
                    }
                } else {
                    service = new Intent(context, NewIssueAvailableForDownloadService.class);
                    service.putExtra("product-identifier", publication.getProductIdentifier());
                }
                break;
            
            case DOWNLOAD_VIA_SUBSCRIPTIONS:
                // Reads the subscription interval active on the release date; a print subscription
                // marks the publication as an external subscription purchase, any other type as a
                // market subscription.
                boolean isPrintSubscription = LibraryCpgManager.getInstance()
                        .getEntity(SubscriptionStore.class)
                        .getActiveSubscriptionIntervalForDate(publication.getReleaseDate())
                        .getSubscription().getTypeEnum() == SubscriptionType.PRINT;
                // The purchase type is set before the download branch, so it is changed in the
                // foreground and background paths alike.
                publication.setPurchaseTypeEnum(isPrintSubscription ? PurchaseType.EXTERNAL_SUBSCRIPTION : PurchaseType.MARKET_SUBSCRIPTION);
                
                if (isApplicationInForeground) {
                    if (downloader != null) {
                        downloader.initiateDownload();
                    }
                } else {
                    service = new Intent(context, NewIssueAvailableForDownloadService.class);
                    service.putExtra("product-identifier", publication.getProductIdentifier());
                }
                break;

            // Sandbox states show a confirmation or a price-unavailable alert when in the
            // foreground, and otherwise use the same background service as the download cases.
            case IS_SANDBOX_WITH_PRICE:
                if (isApplicationInForeground) {
                    PublicationActionConfigurator.sandboxPurchaseConfirmationAlertForPublication(publication).show();
                } else {
                    service = new Intent(context, NewIssueAvailableForDownloadService.class);
                    service.putExtra("product-identifier", publication.getProductIdentifier());
                }
                break;

            case IS_SANDBOX_UNAVAILABLE_PRICE:
                if (isApplicationInForeground) {
                    PublicationActionConfigurator.priceUnavailableAlertSandboxForPublication(publication).show();
                } else {
                    service = new Intent(context, NewIssueAvailableForDownloadService.class);
                    service.putExtra("product-identifier", publication.getProductIdentifier());
                }
                break;
            
            // These states already have a download in progress, finished, queued or being deleted,
            // so a new start is skipped and no service is set.
            case DOWNLOADING_OR_UNPACKING:
            case FINISHED:
            case WAITING:
            case DELETING:
                // do nothing, because neither of these states is in interest
                break;

        }
        
        // The service intent is set only in background branches, so a foreground sync never starts
        // the service.
        if (service != null) {
            // Android 8+ lets the background start only a foreground service.
            ContextCompat.startForegroundService(context, service);
        }
    }
    
    /**
     * For each entity class in list order, applies the matching JSON changes: collection entities
     * match each element by "id" against RECORD_ID, and single-element entities reuse the table's
     * first row. New entities go into both the insert and update lists, so they are inserted and
     * then updated in the same pass, and every applied change counts once.
     */
    protected void processRemoteChanges(JSONObject changes, Boolean isInitialSync, final SyncManager.SyncProcessCompletionHandler completion) {
        List<Publication> updatedPublications = new ArrayList<>();
        List<Publication> insertedPublications = new ArrayList<Publication>();
        AbstractDao<BasicSyncEntity, Long> entityDao = null;
        BasicSyncEntity entity = null;
        List<BasicSyncEntity> insertionList;
        List<BasicSyncEntity> updateList;
        String entityName;
        int changesCount = 0;
        JSONObject currentChangeObject;
        JSONArray changesArray;
        Class<BasicSyncEntity> entityClass;
        String syncCollectionIdentifier;
        boolean isPublication;
        Boolean isTitleChange;
        
        logger.info("Going to process remote changes with JSON response:");
        logger.info(changes.toString());

        // Entities are written one class at a time, each with its own insert and update
        // transactions, so a failure on a later class leaves earlier classes already stored.
        for (String name : syncingEntityNames) {
            entityName = name;

            logger.info("Syncing entity: " + entityName);

            // The class, DAO and JSON key all come from the entity name; the key comes from a
            // static method looked up by reflection.
            entityClass = this.getClassForEntityName(entityName);
            entityDao = this.getDaoForEntityClass(entityClass);
            // A null identifier, for instance when the class declares no
            // getSyncCollectionIdentifier, sends the entity down the single-element branch below.
            syncCollectionIdentifier = this.getSyncCollectionIdentifierForEntityClass(entityClass);

            insertionList = new ArrayList<>();
            updateList = new ArrayList<>();
            
            isPublication = entityClass.equals(Publication.class);
            
            try {
                // Collection entities arrive as a JSON array under their collection key; a missing
                // key makes getJSONArray throw, which the outer catch logs, and the class is then
                // skipped with empty lists.
                if (syncCollectionIdentifier != null) {
                    changesArray = changes.getJSONArray(syncCollectionIdentifier);
                    if (changesArray == null) {
                        // nothing to do here
                        continue;
                    }
                    
                    for (int i = 0; i < changesArray.length(); i++) {
                        currentChangeObject = changesArray.getJSONObject(i);
                        
                        isTitleChange = false;
                        
                        // try to locate entitiy dao instance that has this identifier
                        if (!isInitialSync) {
                            // On a non-initial sync each element's "id" is looked up locally; on
                            // the first sync this is skipped and every element is treated as new.
                            entity = this.recordWithIdForEntity(currentChangeObject.getLong("id"), entityDao);
                        } else {
                            entity = null;
                        }

                        // No local record means insert; an existing record is updated in place
                        // and, for publications, reported as updated rather than inserted.
                        if (entity == null) {
                            // A title not found locally on a later sync counts as a title change,
                            // which triggers the wipe of titles, market subscriptions and
                            // publications below.
                            isTitleChange = entityClass.equals(Title.class) && !isInitialSync;
                            
                            // none found with this identifier, so we create a new entity and initialize it with basic values
                            entity = this.newInstanceForEntity(entityClass);
                            
                            // store the new entity
                            insertionList.add(entity);

                            if (isPublication) {
                                // New publications are collected here and later handed to
                                // processInsertedPublication through syncFinished.
                                insertedPublications.add((Publication) entity);
                            }
                        } else {
                            if (isPublication) {
                                updatedPublications.add((Publication) entity);
                            }
                        }
                        
                        // A failed JSON update is only logged; the entity is still added to the
                        // update list and counted as a change.
                        if (!entity.updateWithJSONObject(currentChangeObject, LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession())) {
                            logger.warn("Failed to update {} with change {}", entityClass, currentChangeObject);
                        }

                        // Every handled element is counted once, so for example three titles and
                        // two publications give a count of five.
                        updateList.add(entity);
                        changesCount++;

                        // The wipe runs after the new title has been filled but before it is
                        // inserted, since inserts happen after the loop, so the new title is not
                        // deleted.
                        if(isTitleChange) {
                            this.handleTitleChange((Title) entity, entityDao); 
                            isTitleChange = false;
                        }
                    }

                    // Logged only when the array had elements; an empty array writes nothing and
                    // adds no changes.
                    if (changesArray.length() > 0) {
                        logger.info("Sync processed {} instances of {}", changesArray.length(), entityName);
                    }
                }
                // single change object structures
                else {
                    // Reset so that a missing element key, whose exception is swallowed, leaves
                    // null and skips this entity.
                    currentChangeObject = null;
                    try {
                        // The key comes from the class's static getSyncElementIdentifier method; a
                        // missing method gives a null key.
                        currentChangeObject = changes.getJSONObject(this.getSyncElementIdentifierForEntityClass(entityClass));
                    } catch (Exception ignored) {
                    }

                    if (currentChangeObject == null) {
                        continue;
                    }

                    // try to locate any existing record of this entity
                    entity = this.anyRecordForEntity(entityDao);
                    
                    // none found, so we create a new entity and initialize it with basic values
                    if (entity == null) {
                        // With no existing row, a fresh instance is inserted; otherwise the first
                        // stored row is overwritten by the incoming object.
                        entity = this.newInstanceForEntity(entityClass);
                        insertionList.add(entity);
                    }

                    if (!entity.updateWithJSONObject(currentChangeObject, LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession())) {
                        logger.warn("Failed to update {} with change {}", entityClass, currentChangeObject);
                    }

                    // Counts as one change whether the row was inserted or updated.
                    updateList.add(entity);
                    changesCount++;

                    logger.info("Sync processed single instance of {}", entityClass);
                }
            } catch (JSONException e) {
                logger.error("Error parsing JSON object: ", e);
            }

            // Inserts run before updates; if an exception stops the loop part-way, changes already
            // collected are still written here.
            if (insertionList.size() > 0) {
                entityDao.insertInTx(insertionList);
            }
            
            if (updateList.size() > 0) {
                // Writes the JSON values back for both existing records and records just inserted.
                entityDao.updateInTx(updateList);
            }
        }
        
        // Reached after every entity class has been handled, even when some classes failed to
        // parse.
        completion.onComplete(changesCount, updatedPublications, insertedPublications);
    }

    /**
     * Finds the newest modification date over all synced entity classes; with an empty database
     * the epoch date is returned, which the response handler treats as a first sync.
     */
    public Date getLatestModificationDateForSyncingEntities() {
        String entityName;
        Date fetchedDate;
        // Starting from the epoch means a class with no rows, which yields null, can never lower
        // the result.
        Date latestModificationDate = new Date(0);

        for (String name : syncingEntityNames) {
            entityName = name;

            // Keeps the latest date across classes; for example Title at 10:00 and Publication at
            // 12:00 give 12:00.
            fetchedDate = this.getLatestModificationDateForEntity(this.getClassForEntityName(entityName));
            if(fetchedDate != null) {
                if(fetchedDate.after(latestModificationDate)) {
                    latestModificationDate = fetchedDate;
                }
            }
        }
        
        // A forced full resync is consumed here, so it applies to one request only, even if that
        // request later fails.
        if(ApplicationManager.getInstance().getForceFullResync()) {
            // one-time forced full resync
            ApplicationManager.getInstance().setForceFullResync(false);
            // Date(1) asks for everything but, unlike the epoch, does not count as a first sync,
            // so existing records are matched by id and updated rather than inserted again.
            latestModificationDate = new Date(1);
        }

        return latestModificationDate;
    }

    /**
     * Returns the modification date of the newest row of one class, or null when the table is
     * empty.
     */
    private Date getLatestModificationDateForEntity(Class<BasicSyncEntity> entityClass) {
        Date date = null;
        
        AbstractDao<BasicSyncEntity,Long> dao = this.getDaoForEntityClass(entityClass);
        // Raw clause appended to the DAO's select; the descending order with limit one returns
        // only the row with the latest MODIFICATION_DATE.
        String rawConstraint = " ORDER BY T.'MODIFICATION_DATE' DESC LIMIT 1";
        List<BasicSyncEntity> results = dao.queryRawCreate(rawConstraint).list();

        if(results != null) {
            if(results.size() > 0) {
                date = results.get(0).getModificationDate();
            }
        }
        
        return date;
    }

    /**
     * Clears all titles, market subscriptions and publications when the title changes, so that the
     * subscriptions and publications processed later in the same sync rebuild them from scratch.
     */
    protected void handleTitleChange(Title newTitle, AbstractDao<BasicSyncEntity, Long> dao) {
        // remove all previous titles
        dao.deleteAll();

        // remove all subscriptions from market
        LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).deleteAllMarketSubscriptions();
        
        // remove all publications
        LibraryCpgManager.getInstance().getEntity(PublicationStore.class).deleteAllPublications();
    }

    /**
     * Resolves a stored class name; an unknown name is printed and null is returned, and later
     * steps then fail on that null class.
     */
    private Class<BasicSyncEntity> getClassForEntityName(String className) {
        Class<BasicSyncEntity> c = null;
        
        try {
            c = (Class<BasicSyncEntity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        return c;
    }

    /**
     * Each call fetches the DAO from the writable session of the persistent store; the cast
     * assumes every synced class is keyed by Long.
     */
    protected AbstractDao<BasicSyncEntity, Long> getDaoForEntityClass(Class<BasicSyncEntity> entityClass) {
        return (AbstractDao<BasicSyncEntity, Long>) LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getDao(entityClass);
    }

    /**
     * Finds a record by its server id stored in RECORD_ID, returning null when none matches.
     */
    private BasicSyncEntity recordWithIdForEntity(Long id, AbstractDao<BasicSyncEntity, Long> entityDao) {
        QueryBuilder<BasicSyncEntity> qb = entityDao.queryBuilder();
        // The id is a Long, so the condition text contains only digits and an optional sign.
        qb.where(new WhereCondition.StringCondition("RECORD_ID = " + id.toString()));
        qb.limit(1);
        List<BasicSyncEntity> records = qb.build().list();
        BasicSyncEntity record = null;
        if(records != null) {
            if(records.size() > 0) {
                record = records.get(0);
            }
        }
        
        return record;
    }

    /**
     * Returns the first row of the table, or null when it is empty; the single-element branch
     * treats it as the only row.
     */
    private BasicSyncEntity anyRecordForEntity(AbstractDao<BasicSyncEntity, Long> entityDao) {
        QueryBuilder<BasicSyncEntity> qb = entityDao.queryBuilder();
        qb.limit(1);
        List<BasicSyncEntity> records = qb.build().list();
        BasicSyncEntity record = null;
        if(records != null) {
            if(records.size() > 0) {
                record = records.get(0);
            }
        }

        return record;
    }

    /**
     * Calls the class's own static getSyncCollectionIdentifier; the receiver argument is ignored
     * for a static method.
     */
    private String getSyncCollectionIdentifierForEntityClass(Class<BasicSyncEntity> entityClass) {
        String result = null;
        
        try {
            Method method = entityClass.getDeclaredMethod("getSyncCollectionIdentifier");
            // Any reflection failure is printed and leaves the result null, which sends the entity
            // to the single-element path.
            result = (String) method.invoke(entityClass);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Same reflection pattern as the collection lookup, for the key of a single JSON object;
     * failures return null.
     */
    private String getSyncElementIdentifierForEntityClass(Class<BasicSyncEntity> entityClass) {
        String result = null;

        try {
            Method method = entityClass.getDeclaredMethod("getSyncElementIdentifier");
            result = (String) method.invoke(entityClass);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Needs an accessible no-argument constructor; on failure the error is printed and null is
     * returned.
     */
    private BasicSyncEntity newInstanceForEntity(Class<BasicSyncEntity> entityClass) {
        BasicSyncEntity newEntity = null;
        
        try {
            newEntity = entityClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return newEntity;
    }

    /**
     * Hook for "KO" responses; returning true stops handleSyncResponse from calling syncFinished,
     * and this default returns false.
     */
    protected boolean handleSyncErrorResponse(JSONObject response, Context ctx) {
        return false;
    }

}
