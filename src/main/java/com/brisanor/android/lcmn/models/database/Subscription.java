/*
 * Holds one subscription row and links it to its price, title and intervals through a DAO session.
 * SubscriptionDao.attachEntity hands over that session via __setDaoSession; until then getPrice,
 * getTitle, getIntervals, delete, update and refresh throw DaoException. Each to-one link caches
 * the loaded entity together with the key it was loaded for, and loads again once the foreign key
 * field differs. The interval list stays cached until resetIntervals. updateWithJSONObject fills
 * fields from a sync JSON object once the base class accepts it, and addSubscriptionInterval
 * inserts an interval only when no equal one is already linked.
 */
package com.brisanor.android.lcmn.models.database;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.TitleStore;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table SUBSCRIPTION.
 */
public class Subscription extends BasicSyncEntity {

    /**
     * Primary key; null until inserted, then set to the row id by
     * SubscriptionDao.updateKeyAfterInsert.
     */
    private Long id;
    private long recordId;
    private Date modificationDate;
    private Boolean deletedLogical;
    private String productIdentifier;
    private Integer type;
    private Boolean clearedForSale;
    /**
     * The column is NOT NULL and always bound, so an entity whose price was never set is written
     * with 0 here.
     */
    private long fk_price_id;
    private long fk_title_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SubscriptionDao myDao;

    private Price price;
    /**
     * Key the cached price belongs to; null means not yet loaded. getPrice compares it with
     * fk_price_id to spot a stale cache.
     */
    private Long price__resolvedKey;

    private Title title;
    private Long title__resolvedKey;

    /**
     * Null means not loaded yet; resetIntervals returns it to null.
     */
    private List<SubscriptionInterval> intervals;

    public Subscription() {
    }

    public Subscription(Long id) {
        this.id = id;
    }

    public Subscription(Long id, long recordId, Date modificationDate, Boolean deletedLogical, String productIdentifier, Integer type, Boolean clearedForSale, long fk_price_id, long fk_title_id) {
        this.id = id;
        this.recordId = recordId;
        this.modificationDate = modificationDate;
        this.deletedLogical = deletedLogical;
        this.productIdentifier = productIdentifier;
        this.type = type;
        this.clearedForSale = clearedForSale;
        this.fk_price_id = fk_price_id;
        this.fk_title_id = fk_title_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSubscriptionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getRecordId() {
        return recordId;
    }

    @Override
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    @Override
    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public Boolean getDeletedLogical() {
        return deletedLogical;
    }

    @Override
    public void setDeletedLogical(Boolean deletedLogical) {
        this.deletedLogical = deletedLogical;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getClearedForSale() {
        return clearedForSale;
    }

    public void setClearedForSale(Boolean clearedForSale) {
        this.clearedForSale = clearedForSale;
    }

    public long getFk_price_id() {
        return fk_price_id;
    }

    public void setFk_price_id(long fk_price_id) {
        this.fk_price_id = fk_price_id;
    }

    public long getFk_title_id() {
        return fk_title_id;
    }

    public void setFk_title_id(long fk_title_id) {
        this.fk_title_id = fk_title_id;
    }

    /** To-one relationship, resolved on first access. */
    public Price getPrice() {
        // The key is read once so the check and the load use the same value. Example: loaded for
        // 5, then fk_price_id set to 7; 5 no longer equals 7, so the price is loaded again.
        long __key = this.fk_price_id;
        if (price__resolvedKey == null || !price__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // If no row matches, null is cached together with the key, so no further query runs
            // until fk_price_id changes.
            Price priceNew = daoSession.getPriceDao().load(__key);
            synchronized (this) {
                price = priceNew;
            	price__resolvedKey = __key;
            }
        }
        return price;
    }

    public void setPrice(Price price) {
        if (price == null) {
            throw new DaoException("To-one property 'fk_price_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.price = price;
            // Foreign key and resolved key are updated together, so the next getPrice returns this
            // object without a query.
            fk_price_id = price.getId();
            price__resolvedKey = fk_price_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Title getTitle() {
        long __key = this.fk_title_id;
        if (title__resolvedKey == null || !title__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same caching as getPrice, keyed on fk_title_id.
            Title titleNew = daoSession.getTitleDao().load(__key);
            synchronized (this) {
                title = titleNew;
            	title__resolvedKey = __key;
            }
        }
        return title;
    }

    public void setTitle(Title title) {
        if (title == null) {
            throw new DaoException("To-one property 'fk_title_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.title = title;
            // Keeps fk_title_id and the cache key in step, as setPrice does.
            fk_title_id = title.getId();
            title__resolvedKey = fk_title_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SubscriptionInterval> getIntervals() {
        if (intervals == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries intervals by this entity's id. The second null check inside the lock keeps a
            // list set by another thread from being replaced.
            List<SubscriptionInterval> intervalsNew = daoSession.getSubscriptionIntervalDao()._querySubscription_Intervals(id);
            synchronized (this) {
                if(intervals == null) {
                    intervals = intervalsNew;
                }
            }
        }
        return intervals;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetIntervals() {
        intervals = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    public SubscriptionInterval addSubscriptionInterval(Date notValidBefore, Date notValidAfter){

        SubscriptionInterval subInt = getExistingInterval(notValidBefore, notValidAfter);
        if (subInt == null){
            subInt = new SubscriptionInterval();
            SubscriptionIntervalDao subIntDao =
                    LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getSubscriptionIntervalDao();
            // Inserted before its fields are set so it receives an id. The dates and the link are
            // then written by the two update calls below. The insert uses the store's writable
            // session, not this entity's session.
            subIntDao.insert(subInt);
            subInt.setNotValidBefore(notValidBefore);
            subInt.setNotValidAfter(notValidAfter);
            // Added to the cached list directly, so later getExistingInterval calls find it
            // without a new query.
            intervals.add(subInt);
            subInt.setSubscription(this);
            // update requires this entity to be attached, else DaoException after the interval row
            // already exists.
            this.update();
            subInt.update();
        }
        return subInt;
    }

    public SubscriptionInterval getExistingInterval(Date notValidBefore, Date notValidAfter){
        // The first call here may run the interval query; the following calls reuse the cached
        // list.
        if (getIntervals() != null && getIntervals().size() > 0){
            for (SubscriptionInterval subInt : getIntervals()){
                if (subInt.isEqualToSubscriptionInterval(notValidBefore, notValidAfter))
                    return subInt;
            }
        }
        return null;
    }

    public SubscriptionType getTypeEnum(){
        return SubscriptionType.fromInt(this.type);
    }

    public void setTypeEnum(SubscriptionType type){
        this.setType(type.toInt());
    }

    public static SubscriptionDao getDao() {
        // Uses the persistent store's readable session, not any session an entity is attached to.
        return LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getReadableSession().getSubscriptionDao();
    }

    @Override
    public Boolean updateWithJSONObject(JSONObject jSON, DaoSession session) throws JSONException {
        // On false, no field of this entity is changed.
        if (!super.updateWithJSONObject(jSON, session))
            return false;
        TitleStore titleStore = LibraryCpgManager.getInstance().getEntity(TitleStore.class);
        // getLong, getString and getBoolean throw JSONException on a missing key, leaving fields
        // assigned earlier already changed. setTitle throws DaoException if the store returns
        // null.
        Title title = titleStore.getRecordWithId(jSON.getLong("titleId"));
        this.setTitle(title);
        this.setTypeEnum(SubscriptionType.fromString(jSON.getString("type")));
        // Assigned directly rather than through setters.
        this.productIdentifier = jSON.getString("appStoreProductIdentifier");
        this.clearedForSale = jSON.getBoolean("clearedForSale");
        // Only a price already cached by getPrice or setPrice is touched: it is marked dirty and
        // written through the passed session.
        if (this.price != null){
            this.price.setIsDirty(true);
            session.getPriceDao().update(this.price);
        }
        return true;
    }

    public static String getSyncCollectionIdentifier(){
        // Name of the collection this entity is synced under.
        return "subscriptions";
    }

}
