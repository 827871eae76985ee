/*
 * Keeps a cached link to the newest released content-server publication and answers queries on the
 * publication table through a DAO that is fetched on first use. The constructor works out that
 * link once and registers with the default EventBus. After that, every successful sync that
 * reported changes works it out again on the main thread. The other methods filter publications by
 * origin, logical deletion, sandbox flag, download state, purchase type, tag and release date.
 * Some of them write changed rows in one batch transaction, or remove stored files through
 * Publication's delete callbacks.
 */
package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.enums.AutomaticDeleteValue;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDao;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PublicationOrigin;
import com.brisanor.android.lcmn.models.database.PublicationTag;
import com.brisanor.android.lcmn.models.database.PublicationTagDao;
import com.brisanor.android.lcmn.models.database.PurchaseType;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublicationStore extends AbstractEntity {

    /**
     * Stays null until the first getPublicationDao call and is reused after that, so read it only
     * through that getter.
     */
    private PublicationDao mPublicationDao;

    /**
     * The newest publication by release date that is from the content server, not logically
     * deleted and not sandbox, or null when there is none; set by the constructor and by sync
     * events.
     */
    private Publication actualReleasePublication;

    public PublicationDownloader instantiatePublicationDownloader(Publication pub){
        return new PublicationDownloader(pub);
    }

    public PublicationStore(IAbstractEntityProvider provider){
        super(provider);

        // Runs before registration, so the link is already set before any sync event can reach
        // this store.
        recalculateActualReleasePublication();

        // Registration makes EventBus deliver SyncEvent posts to onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    /**
     * A failed sync, or a successful one with changesCount 0, leaves the cached link as it is and
     * runs no query.
     */
    public void onEventMainThread(SyncEvent e){
        if(e.success && e.changesCount>0){
            recalculateActualReleasePublication();
        }
    }

    /**
     * Sorts by release date descending and keeps only one row, so among rows released on three
     * different dates the latest wins. The sandbox filter here does not depend on the local
     * device, unlike getAllPublicationsFromContentServer.
     */
    private void recalculateActualReleasePublication(){
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();
        qb.where(PublicationDao.Properties.Origin.eq(PublicationOrigin.CONTENT_SERVER.toInt())).
                where(PublicationDao.Properties.DeletedLogical.eq(false)).
                where(PublicationDao.Properties.IsSandbox.eq(false));
        qb.orderDesc(PublicationDao.Properties.ReleaseDate).limit(1);
        List<Publication> publications = qb.list();

        boolean anyPub = false, anyElem = false;
        if(publications != null) anyPub = true;
        if(publications.size() > 0) anyElem = true;
        // Only a non-empty result sets the link; an empty result clears it to null.
        if(anyPub & anyElem){
            actualReleasePublication = publications.get(0);
        } else {
            actualReleasePublication = null;
        }
    }

    /**
     * Takes the DAO from the writable session of LibraryPersistentStore, so that store must be
     * reachable through LibraryCpgManager before any query here runs.
     */
    protected PublicationDao getPublicationDao(){
        if(mPublicationDao == null){
            mPublicationDao = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class)
                    .getWritableSession().getPublicationDao();
        }
        return mPublicationDao;
    }

    public void clean(){
        // Deletes every publication row, whatever its origin or state; stored files are left on
        // disk by this call.
        getPublicationDao().deleteAll();
    }

    /**
     * Compares only against the cached link, so the answer reflects the last recalculation; a null
     * argument or an empty cache gives false.
     */
    public boolean isPublicationActualRelease(Publication pub){
        boolean result = false;
        if(pub != null && actualReleasePublication != null && pub.getRecordId() == actualReleasePublication.getRecordId()){
            result = true;
        }
        return result;
    }

    /**
     * Counts rows whose download state is set and is not NONE, CANCELED, ERROR, DELETING or
     * FINISHED, so only rows in any other state are counted.
     */
    public int getCurrentDownloadingCount(){
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();
        qb.where(PublicationDao.Properties.DownloadState.isNotNull()).
                where(PublicationDao.Properties.DownloadState.notEq(PublicationDownloadState.NONE.toInt())).
                where(PublicationDao.Properties.DownloadState.notEq(PublicationDownloadState.CANCELED.toInt())).
                where(PublicationDao.Properties.DownloadState.notEq(PublicationDownloadState.ERROR.toInt())).
                where(PublicationDao.Properties.DownloadState.notEq(PublicationDownloadState.DELETING.toInt())).
                where(PublicationDao.Properties.DownloadState.notEq(PublicationDownloadState.FINISHED.toInt()));
        List<Publication> publications = qb.list();
        if(publications != null){
            return publications.size();
        }
        return 0;
    }

    /*
        resets the purchase type of externally purchased publications that are not downloaded
    */
    public void cleanupPubsWhoWereNotLongerDownloaded(){
        // Purchase types are changed in memory first and then written in one transaction; an empty
        // result skips the write.
        List<Publication> pp = getExternallyPurchasedNotDownloadedPublications();
        if(pp != null && pp.size() > 0){
            for(Publication p : pp){
                p.setPurchaseTypeEnum(PurchaseType.NONE);
            }
            getPublicationDao().updateInTx(pp);
        }
    }

    /// -100 selects all publications
    public List<Publication> getAllPublicationsFromContentServer(){
        // Passes the ALL tag id, which the tag branch below treats as adding no tag filter.
        return getAllPublicationsFromContentServer(Long.valueOf(TagsStore.ALL_TAG_ID));
    }

    /**
     * Every result is from the content server and not logically deleted, and the tag id adds at
     * most one more filter; a null tag id adds none. For example, the downloaded tag id keeps only
     * FINISHED rows, while any id other than the special ones joins through PublicationTag and
     * keeps publications linked to that tag.
     */
    public List<Publication> getAllPublicationsFromContentServer(final Long tagID){
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();
        qb.where(PublicationDao.Properties.Origin.eq(PublicationOrigin.CONTENT_SERVER.toInt()))
                .where(PublicationDao.Properties.DeletedLogical.eq(false));

        if(tagID !=null){
            if(tagID.longValue() == TagsStore.DOWNLOADED_TAG_ID){/// downloaded
                qb.where(PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.FINISHED.toInt()));
            }else if(tagID.longValue() == TagsStore.SANDBOX_TAG_ID){/// sandbox
                qb.where(PublicationDao.Properties.IsSandbox.eq(true));
            } else if(tagID.longValue() != TagsStore.ALL_TAG_ID){
                qb.join(PublicationDao.Properties.RecordId, PublicationTag.class, PublicationTagDao.Properties.Fk_publication_id)
                        .where(PublicationTagDao.Properties.Fk_tag_id.eq(tagID));
            }
        }

        // With a local device that is not sandbox, sandbox publications and those with a release
        // date later than now are hidden. So the sandbox tag id returns rows only when there is no
        // device or the device is sandbox.
        Device localDevice = LibraryCpgManager.getInstance().getEntity(DeviceStore.class).anyDevice();
        if(localDevice != null && !localDevice.getIsSandbox()){
            qb.where(PublicationDao.Properties.IsSandbox.eq(false));
            qb.where(PublicationDao.Properties.ReleaseDate.le(new Date()));
        }

        // Release date descending, then record id descending as a tiebreak, so of two publications
        // with the same date the higher record id comes first.
        qb.orderDesc(PublicationDao.Properties.ReleaseDate, PublicationDao.Properties.RecordId);
        return qb.list();
    }

    /**
     * Keeps rows whose purchase type is either external type and whose download state is null or
     * NONE; where joins the two OR groups with AND.
     */
    public List<Publication> getExternallyPurchasedNotDownloadedPublications(){
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();
        WhereCondition purchasedWc = qb.or(PublicationDao.Properties.PurchaseType.eq(PurchaseType.EXTERNAL_NON_CONSUMABLE.toInt()),
                PublicationDao.Properties.PurchaseType.eq(PurchaseType.EXTERNAL_SUBSCRIPTION.toInt()));
        WhereCondition downloadWc = qb.or(PublicationDao.Properties.DownloadState.isNull(), PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.NONE.toInt()));

        qb.where(downloadWc, purchasedWc);
        return qb.list();
    }

    /**
     * Only FINISHED rows, newest release first, with no origin or logical-deletion filter.
     */
    public List<Publication> getDownloadedPublications(){
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();
        qb.where(PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.FINISHED.toInt()))
                .orderDesc(PublicationDao.Properties.ReleaseDate);
        return qb.list();
    }

    /**
     * Queries the given session; with several matches the row returned is not fixed by any
     * ordering, and with none the result is null.
     */
    public Publication getPublicationWithProductIdentifier(String productIdentifier, DaoSession ds){
        List<Publication> publications = ds.getPublicationDao().queryBuilder().where(PublicationDao.Properties.ProductIdentifier.eq(productIdentifier)).limit(1).list();
        return publications.size() > 0 ? publications.get(0) : null;
    }

    public Publication getPublicationWithProductIdentifier(String productIdentifier){
        DaoSession ds = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getReadableSession();
        return getPublicationWithProductIdentifier(productIdentifier, ds);
    }

    /**
     * Sets the last read date of every FINISHED publication to the current time and writes them in
     * one transaction, which restarts their age for getAllPublicationsToAutomaticDelete.
     */
    public void resetLastReadDateForDownloadedPublications(){
        List<Publication> pubs = getPublicationDao().queryBuilder().
                where(PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.FINISHED.toInt())).list();

        for(Publication pub : pubs){
            pub.setLastReadDate(new Date(System.currentTimeMillis()));
        }

        getPublicationDao().updateInTx(pubs);
    }

    /**
     * Moves a calendar back from now by the chosen period and returns FINISHED rows whose last
     * read date is set and strictly earlier. With ONE_WEEK, a publication last read eight days ago
     * qualifies and one read six days ago does not. Any value without a case leaves date null, so
     * the method returns null rather than an empty list.
     */
    public List<Publication> getAllPublicationsToAutomaticDelete(AutomaticDeleteValue automaticDeleteValue){
        List<Publication> pubs = null;
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();
        Calendar cal = Calendar.getInstance();
        Date date = null;
        switch(automaticDeleteValue){
            case ONE_WEEK:
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                date = cal.getTime();
                break;
            case ONE_MONTH:
                cal.add(Calendar.MONTH, -1);
                date = cal.getTime();
                break;
            case TWO_MONTH:
                cal.add(Calendar.MONTH, -2);
                date = cal.getTime();
                break;
            case THREE_MONTHS:
                cal.add(Calendar.MONTH, -3);
                date = cal.getTime();
                break;
            case SIX_MONTHS:
                cal.add(Calendar.MONTH, -6);
                date = cal.getTime();
                break;
            case ONE_YEAR:
                cal.add(Calendar.YEAR, -1);
                date = cal.getTime();
                break;
        }

        if(date != null){
            qb.where(PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.FINISHED.toInt()),
                    PublicationDao.Properties.LastReadDate.isNotNull(),
                    PublicationDao.Properties.LastReadDate.lt(date));
            pubs = qb.list();
        }

        return pubs;
    }

    /**
     * A null publication returns at once without calling the listener. Otherwise the caller's
     * onEnd runs first, and then notifications for the publication are cancelled.
     */
    public void deleteStoredFilesOfPublication(final Publication pub, final Publication.DeleteStoredFilesListener listener){
        if(pub == null){
            return;
        }

        pub.deleteStorredFiles(new Publication.DeleteStoredFilesListener() {
            @Override
            public void onStart() {
                if(listener != null) listener.onStart();
            }

            @Override
            public void onEnd() {
                if(listener != null) listener.onEnd();
                deleteStoredFilesOfPublicatinFinished(pub);
            }
        });
    }

    /**
     * Cancels notifications only when the provider is a LibraryCpgManager; any other provider type
     * is skipped.
     */
    protected void deleteStoredFilesOfPublicatinFinished(final Publication pub){
        if(getProvider() != null && getProvider() instanceof LibraryCpgManager){
            ((LibraryCpgManager)getProvider()).cancelNotificationRelevantToPublication(pub);
        }
    }

    public List<Publication> getAllPublicationsWithProductIdentifier(String productIdentifier){
        DaoSession ds = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getReadableSession();
        return getAllPublicationsWithProductIdentifier(productIdentifier, ds);
    }

    public List<Publication> getAllPublicationsWithProductIdentifier(String productIdentifier, DaoSession ds){
        // Returns every match from the given session, in no fixed order.
        return ds.getPublicationDao().queryBuilder().where(PublicationDao.Properties.ProductIdentifier.eq(productIdentifier)).list();
    }

    public void updatePublicationsInTransaction(List<Publication> pubs, DaoSession session){
        // Writes through the caller's session, not this store's cached DAO.
        session.getPublicationDao().updateInTx(pubs);
    }

    /// PRICE START
    public List<Publication> getPublicationsForPriceUpdate(){
        // Raw SQL appended to the DAO's select, with T as the publication table. It keeps non-free
        // publications that have no price link (FK 0) or a dirty price, newest release first, at
        // most 100 per call. The LEFT JOIN keeps publications that have no matching price row.
        return getPublicationDao().queryRawCreate("LEFT JOIN PRICE P ON T.FK_PRICE_ID = P._ID WHERE (T.IS_FREE = 0) AND ((T.FK_PRICE_ID = 0) OR (P.IS_DIRTY = 1)) ORDER BY T.RELEASE_DATE DESC LIMIT 100").list();
    }
    ///PRICE END

    public void deleteRemovedOrHiddenPublications(){
        // Only files of FINISHED, logically deleted rows are removed; the rows themselves stay in
        // the table.
        List<Publication> pubs = getRemovedOrHiddenPublications();

        for(Publication pub : pubs){
            pub.deleteStorredFiles(null);
        }
    }

    public void deleteAllPublications(){
        // Uses the ALL-tag content-server query, so the device-based sandbox and release-date
        // filters apply, and rows outside that set keep their files and rows. Files are deleted
        // first with no listener, then the rows are deleted in one transaction.
        List<Publication> pubs = getAllPublicationsFromContentServer();

        for(Publication pub : pubs){
            pub.deleteStorredFiles(null);
        }

        getPublicationDao().deleteInTx(pubs);
    }

    private List<Publication> getRemovedOrHiddenPublications(){
        QueryBuilder<Publication> qb = getPublicationDao().queryBuilder();

        qb.where(PublicationDao.Properties.DownloadState.isNotNull()).
                where(PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.FINISHED.toInt())).
                where(PublicationDao.Properties.DeletedLogical.eq(true));

        return qb.list();
    }

}
