/*
 * Reads and writes subscription rows and their validity intervals through a session that is taken
 * from LibraryPersistentStore on each call, and keeps a banner image in app-internal storage.
 * Lookups by product id, type or date return the first row of a limit-1 query, or null. The banner
 * is decoded from Base64 on a background AsyncTask and saved under a fixed file name, which
 * readSubscriptionBannerImage loads back on the calling thread. The delete helpers remove
 * intervals per subscription and clear each subscription's loaded interval list.
 */
package com.brisanor.android.lcmn.stores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.AbstractCpgManager;
import com.brisanor.android.cmn.utils.ImageSaver;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionDao;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.models.database.SubscriptionIntervalDao;
import com.brisanor.android.lcmn.models.database.SubscriptionType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class SubscriptionStore extends AbstractEntity {

    public SubscriptionStore(IAbstractEntityProvider provider){
        super(provider);
    }

    public Subscription getSubscriptionWithProductIdentifier(String productIdentifier){
        DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        return getSubscriptionWithProductIdentifier(productIdentifier, ds);
    }

    public Subscription getSubscriptionWithProductIdentifier(String productIdentifier, DaoSession ds){
        // No ordering is set, so with several matches the row returned is not fixed; with none,
        // the result is null.
        List<Subscription> l = ds.getSubscriptionDao().queryBuilder().where(SubscriptionDao.Properties.ProductIdentifier.eq(productIdentifier)).limit(1).list();
        Subscription sub = l.size() > 0 ? l.get(0) : null;
        return sub;
    }


    /**
     * Runs only when the provider is an AbstractCpgManager; otherwise the data is dropped without
     * a signal. Saving is asynchronous, so a read made right after this call may still find the
     * previous file.
     */
    public void storeSubscriptionBannerImage(String base64){
        if(getProvider() instanceof AbstractCpgManager){
            LibraryCpgManager lcManager = ((LibraryCpgManager)LibraryCpgManager.getInstance());
            Context c = lcManager.getApplicationContext();
            new StoreSubscriptionBannerImageTask(c).execute(base64);
        }
    }

    /**
     * Loads the same fixed file name on the calling thread, and returns null for any other
     * provider type.
     */
    public Bitmap readSubscriptionBannerImage(){
        if(getProvider() instanceof AbstractCpgManager){
            Context c = ((LibraryCpgManager)LibraryCpgManager.getInstance()).getApplicationContext();
            return new ImageSaver(c).setExternal(false).setFileName("subscription_banner.png").load();
        } else {
            return null;
        }
    }

    public List<Subscription> getAllSubscriptionsWithProductIdentifier(String productIdentifier, DaoSession ds){
        List<Subscription> subList = ds.getSubscriptionDao().queryBuilder().where(SubscriptionDao.Properties.ProductIdentifier.eq(productIdentifier)).list();
        return subList;
    }

    public void updateSubscriptionsInTransaction(List<Subscription> subs, DaoSession session){
        session.getSubscriptionDao().updateInTx(subs);
    }

    public Subscription getPrintSubscription(){
        DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        // Only one PRINT subscription is returned, even if several rows have that type.
        List<Subscription> l = ds.getSubscriptionDao().queryBuilder().where(SubscriptionDao.Properties.Type.eq(SubscriptionType.PRINT.toInt())).limit(1).list();
        Subscription sub = l.size() > 0 ? l.get(0) : null;
        return sub;
    }

    /**
     * When no PRINT subscription exists, inserts one with only its type set, through the writable
     * session; an existing one is returned unchanged.
     */
    public Subscription createPrintSubscriptionIfDoesNotExists(){
        Subscription printSubscription = getPrintSubscription();
        if(printSubscription == null){
            printSubscription = new Subscription();
            printSubscription.setTypeEnum(SubscriptionType.PRINT);

            DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getWritableSession();
            SubscriptionDao sd = ds.getSubscriptionDao();
            sd.insert(printSubscription);
            sd.update(printSubscription);
        }
        return printSubscription;
    }

    /**
     * The count and the list share one query builder, so both always apply the same filter.
     */
    public long getCountOfMarketSubscriptionsClearedForSale(){
       return getQueryBuilderForMarketsubscriptionsClearedForSale().count();
    }

    public List<Subscription> getMarketSubscriptionsClearedForSale(){
        return getQueryBuilderForMarketsubscriptionsClearedForSale().list();
    }

    private QueryBuilder<Subscription> getQueryBuilderForMarketsubscriptionsClearedForSale(){
        DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        QueryBuilder<Subscription> qb = ds.getSubscriptionDao().queryBuilder();

        // Keeps subscriptions that are not PRINT, are cleared for sale and are not logically
        // deleted.
        qb.where(SubscriptionDao.Properties.Type.notEq(SubscriptionType.PRINT.toInt()),
                SubscriptionDao.Properties.ClearedForSale.eq(true),
                SubscriptionDao.Properties.DeletedLogical.eq(false));
        return qb;
    }

    public SubscriptionInterval getActiveSubscriptionIntervalForDate(Date date){
        DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        QueryBuilder<SubscriptionInterval> qb = ds.getSubscriptionIntervalDao().queryBuilder();

        // Both bounds are inclusive, so an interval whose NotValidAfter equals the date still
        // counts; an interval with a null bound never matches, because SQL comparisons with NULL
        // are false.
        qb.where(SubscriptionIntervalDao.Properties.NotValidBefore.le(date),
                SubscriptionIntervalDao.Properties.NotValidAfter.ge(date));

        qb.limit(1);
        List<SubscriptionInterval> subscriptions =  qb.list();
        SubscriptionInterval activeSubacription = (subscriptions != null && subscriptions.size()>0) ? subscriptions.get(0) : null;
        return activeSubacription;
    }

    public boolean hasActiveSubscription(){
        // Checks the current time, so the answer can change between calls without any data
        // changing.
        SubscriptionInterval acSub = getActiveSubscriptionIntervalForDate(new Date());
        return acSub != null;
    }

    /// PRICES START

    public List<Subscription> getSubscriptionsForPriceUpdate(){
        // Raw SQL with T as the subscription table. It keeps types whose numeric codes lie from
        // ONE_WEEK to ONE_YEAR inclusive and that have no price link or a dirty price. It returns
        // at most 100 rows, with no ORDER BY, so which ones come back is not fixed.
        List<Subscription> subList = ((LibraryPersistentStore) ((LibraryCpgManager) LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession().getSubscriptionDao().queryRawCreate(
                "LEFT JOIN PRICE P ON T.FK_PRICE_ID = P._ID WHERE (T.TYPE >= "+ SubscriptionType.ONE_WEEK.toInt() + ") AND (T.TYPE <= "+SubscriptionType.ONE_YEAR.toInt() +") AND ((T.FK_PRICE_ID = 0) OR (P.IS_DIRTY = 1)) LIMIT 100").list();

        return subList;
    }

    /// PRICES END

    public boolean deleteAllSubscriptionIntervalsBecouseWeDidNotFoundAnyPurchasedSubscriptionWhenRestoringHACK(){
        DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        // Selects every subscription that is not PRINT; the result is false when there are none.
        List<Subscription> subs = ds.getSubscriptionDao().queryBuilder().where(SubscriptionDao.Properties.Type.notEq(SubscriptionType.PRINT.toInt())).list();

        DaoSession writableSession = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        SubscriptionIntervalDao sidao = writableSession.getSubscriptionIntervalDao();

        return deleteSubscriptions(subs, sidao);
    }

    public boolean deleteAllPrintSubscriptionIntervals(){
        DaoSession ds = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        // Selects only PRINT subscriptions and removes their intervals the same way as the method
        // above.
        List<Subscription> subs = ds.getSubscriptionDao().queryBuilder().where(SubscriptionDao.Properties.Type.eq(SubscriptionType.PRINT.toInt())).list();

        DaoSession writableSession = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        SubscriptionIntervalDao sidao = writableSession.getSubscriptionIntervalDao();

        return deleteSubscriptions(subs, sidao);
    }

    /**
     * Deletes every subscription row, PRINT included, and always returns true; intervals are not
     * deleted here.
     */
    public boolean deleteAllMarketSubscriptions(){
        DaoSession writableSession = ((LibraryPersistentStore)((LibraryCpgManager)LibraryCpgManager.getInstance()).getEntity(LibraryPersistentStore.class)).getReadableSession();
        SubscriptionDao sdao = writableSession.getSubscriptionDao();
        sdao.deleteAll();

        return true;
    }

    /**
     * For each subscription, deletes its loaded intervals in their own transaction, then clears
     * the cached list so the next getIntervals reloads it. The result is true whenever the list is
     * non-empty, even if no subscription had any intervals.
     */
    private boolean deleteSubscriptions(final List<Subscription> subs, final SubscriptionIntervalDao sidao){
        if(subs != null && subs.size() > 0){
            for(Subscription sub : subs){
                sidao.deleteInTx(sub.getIntervals());
                sub.resetIntervals(); /// not intervals, but retrieved intervals
            }
            return true;
        }
        return false;
    }


    /**
     * Decodes and saves the banner off the main thread; the Boolean result is not passed on, since
     * no onPostExecute is defined.
     */
    private class StoreSubscriptionBannerImageTask extends AsyncTask<String, Void, Boolean> {
        private Context context;

        public StoreSubscriptionBannerImageTask(Context context){
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A missing argument, null, the literal text "null" or an empty string each return
            // false without touching the file.
            if(params == null) return false;
            if(params.length<=0) return false;

            String imgData = params[0];
            if(imgData == null || imgData.equals("null") || imgData.isEmpty()) return false;

            // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
            // catches it.
            byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            Boolean result = new ImageSaver(context).setExternal(false).setFileName("subscription_banner.png").save(decodedByte);
            return result;
        }

    }
}
