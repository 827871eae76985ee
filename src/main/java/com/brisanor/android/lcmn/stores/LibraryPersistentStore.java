/*
 * Owns the library SQLite database at library/library.sqlite under the internal files directory,
 * opening it on first use and sharing one DaoSession for reads and writes. Schema upgrades run one
 * helper class per version step, loaded by reflection. The store also listens on the default
 * EventBus for successful syncs and for billing-store start-up, and then runs a chain of price
 * fetches. Publications go first, in batches repeated 150 ms apart while batches return SKUs, then
 * subscriptions in the same way. PricesUpdatedEvent is posted along the way, and
 * fetchingMissingProductPricesRunning holds the active phase (null when idle) so that a second
 * chain is not started.
 */
package com.brisanor.android.lcmn.stores;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.billing.BillingStore;
import com.brisanor.android.lcmn.events.BillingStoreFinishedInitialisatoinEvent;
import com.brisanor.android.lcmn.events.PricesUpdatedEvent;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.database.DaoMaster;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.migration.AbstractMigrationHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryPersistentStore extends AbstractEntity {

    private static final Logger logger = LoggerFactory.getLogger(LibraryPersistentStore.class);

	/**
	 * Overrides only onUpgrade of the generated open helper; creation is left to
	 * DaoMaster.OpenHelper.
	 */
	static public class LibraryOpenHelper extends DaoMaster.OpenHelper {

		public LibraryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// each schema step has its own migration helper class, looked up by version number
				for (; oldVersion < newVersion; oldVersion++) {
					AbstractMigrationHelper helper = (AbstractMigrationHelper) Class.forName("com.brisanor.android.lcmn.models.database.migration.DatabaseMigrationHelper" + oldVersion).newInstance();
					if (helper != null) {
						helper.onUpgrade(db);
					}
				}
            } catch (Exception e) {
                // Any exception ends the loop, so oldVersion here is the step that was reached and
                // later steps are not run. It is thrown on, so SQLiteOpenHelper rolls the upgrade
                // back and keeps the old version, and the next open tries again.
                logger.error("Could not migrate from schema to schema: " + oldVersion + " to " + newVersion);
                throw new RuntimeException(e);
            }
		}
	}


    /**
     * Created on first access by getOpenHelper and kept for the life of this store.
     */
    private DaoMaster.OpenHelper openHelper;
    private DaoSession writableSession;

    /**
     * PUBS or SUBS while a price chain is in that phase, null when none is running; both event
     * handlers read it as a busy flag.
     */
    private BillingStore.ProductPricesType fetchingMissingProductPricesRunning = null;

    public LibraryPersistentStore(IAbstractEntityProvider provider) {
        super(provider);

        // Needed so that the onEventMainThread methods receive SyncEvent and
        // BillingStoreFinishedInitialisatoinEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Not a separate read-only connection: it returns the same writable session.
     */
    public DaoSession getReadableSession() {
        return getWritableSession();
    }

    /**
     * The first call opens or creates the database file, which can run onUpgrade migrations on the
     * calling thread.
     */
    public DaoSession getWritableSession() {
        if (writableSession == null) {
            SQLiteDatabase db = getOpenHelper().getWritableDatabase();
            writableSession = new DaoMaster(db).newSession();
        }
        return writableSession;
    }

    private DaoMaster.OpenHelper getOpenHelper() {
        if (openHelper == null) {
            Context context = ApplicationManager.getInstance().getApplicationContext();
            String path = ApplicationManager.getInstance().getInternalFilesDirPath() + "/library/library.sqlite";
            openHelper = new LibraryOpenHelper(context, path, null);
        }
        return openHelper;
    }

    /**
     * Failed syncs are ignored, and so is any sync that arrives while a chain is already running.
     */
    public void onEventMainThread(SyncEvent pSyncEvent) {
        if(pSyncEvent.success == false) {
            return;
        }

        // price update will be fetched after each sync
        if (fetchingMissingProductPricesRunning == null) {
            fetchMissingPublicationPrices();
        }
    }

    /**
     * Billing start-up triggers the same chain, with the same guard against running twice.
     */
    public void onEventMainThread(BillingStoreFinishedInitialisatoinEvent event) {
        if (fetchingMissingProductPricesRunning == null) {
            fetchMissingPublicationPrices();
        }
    }

    /**
     * The phase is set before any work, so events that arrive during the chain do nothing. The
     * loop stops only when the list is empty, a batch reports zero SKUs or the fetch fails, each
     * of which moves on to subscriptions.
     */
    private void fetchMissingPublicationPrices() {
        fetchingMissingProductPricesRunning = BillingStore.ProductPricesType.PUBS;

        List<Publication> publicationsToFetchPrices = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationsForPriceUpdate();

        List<String> productIdentifiers = new ArrayList<String>();
        for (Publication publication : publicationsToFetchPrices) {
            productIdentifiers.add(publication.getProductIdentifier());
        }

        // Nothing needs a price, so the subscription phase starts at once.
        if (productIdentifiers.isEmpty()) {
            fetchMissingSubscriptionPrices();
            return;
        }

        LibraryCpgManager.getInstance().getEntity(BillingStore.class).updateProductPrices(productIdentifiers, BillingStore.ProductPricesType.PUBS, new BillingStore.CompletionHandler() {
            @Override
            public void onSuccess(int skuCount) {
                // nothing fetched for publications - continue with subscriptions
                if(skuCount == 0) {
                    fetchMissingSubscriptionPrices();
                    return;
                }

                // Posts only while this store is still registered on the bus.
                if (EventBus.getDefault().isRegistered(LibraryPersistentStore.this)) {
                    EventBus.getDefault().post(new PricesUpdatedEvent());
                }

                // repeat if something was fetched successfully
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchMissingPublicationPrices();
                    }
                }, 150L);
            }

            // A failed publication batch does not end the chain: the subscription phase still
            // runs.
            @Override
            public void onFailure() {
                // there was error fetching prices but start fetching prices for subscriptions which might have succeeded
                fetchMissingSubscriptionPrices();
            }
        });
    }

    /**
     * Works like the publication phase, but this phase is the one that ends the chain by setting
     * the field back to null.
     */
    private void fetchMissingSubscriptionPrices() {
        fetchingMissingProductPricesRunning = BillingStore.ProductPricesType.SUBS;

        List<Subscription> subscriptionsToFetchPrices = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getSubscriptionsForPriceUpdate();

        List<String> productIdentifiers = new ArrayList<String>();
        for (Subscription subscription : subscriptionsToFetchPrices) {
            productIdentifiers.add(subscription.getProductIdentifier());
        }

        // This is the normal end of the chain: the marker is cleared and one last
        // PricesUpdatedEvent is posted.
        if (productIdentifiers.isEmpty()) {
            fetchingMissingProductPricesRunning = null;

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().post(new PricesUpdatedEvent());
            }

            return;
        }

        LibraryCpgManager.getInstance().getEntity(BillingStore.class).updateProductPrices(productIdentifiers, BillingStore.ProductPricesType.SUBS, new BillingStore.CompletionHandler() {
            @Override
            public void onSuccess(int skuCount) {
                // Posted before the skuCount check, so a batch with zero SKUs still notifies
                // listeners.
                if (EventBus.getDefault().isRegistered(LibraryPersistentStore.this)) {
                    EventBus.getDefault().post(new PricesUpdatedEvent());
                }

                // Zero SKUs ends the chain; clearing the marker lets the next sync start a new
                // one.
                if(skuCount == 0) {
                    fetchingMissingProductPricesRunning = null;
                    return;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchMissingSubscriptionPrices();
                    }
                }, 150L);
            }

            // Clearing the marker on failure lets a later SyncEvent or billing event start the
            // whole chain again.
            @Override
            public void onFailure() {
                // there was error fetching subscription prices - stop updating prices
                fetchingMissingProductPricesRunning = null;
            }
        });
    }

}
