/*
 * Holds one validity period of a subscription: start and end dates, how it was obtained and a
 * billing transaction identifier. It loads its owning Subscription lazily through the DAO session.
 * SubscriptionIntervalDao injects that session via __setDaoSession, and until then
 * getSubscription, delete, update and refresh throw DaoException. The purchase type is stored as a
 * raw Integer and translated to PurchaseType by the enum accessors.
 */
package com.brisanor.android.lcmn.models.database;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table SUBSCRIPTION_INTERVAL.
 */
public class SubscriptionInterval {

    private Long id;
    private Date notValidBefore;
    private Date notValidAfter;
    private Integer purchaseType;
    private String billingTransactionIdentifier;
    /**
     * Primitive, so it is never null and matches the NOT NULL foreign key column; a new instance
     * holds 0 until it is set.
     */
    private long fk_subscription_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SubscriptionIntervalDao myDao;

    private Subscription subscription;
    /**
     * Key for which the subscription was last loaded; null means not yet resolved, and a mismatch
     * with fk_subscription_id forces a reload.
     */
    private Long subscription__resolvedKey;

    public SubscriptionInterval() {
    }

    public SubscriptionInterval(Long id) {
        this.id = id;
    }

    public SubscriptionInterval(Long id, Date notValidBefore, Date notValidAfter, Integer purchaseType, String billingTransactionIdentifier, long fk_subscription_id) {
        this.id = id;
        this.notValidBefore = notValidBefore;
        this.notValidAfter = notValidAfter;
        this.purchaseType = purchaseType;
        this.billingTransactionIdentifier = billingTransactionIdentifier;
        this.fk_subscription_id = fk_subscription_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSubscriptionIntervalDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getNotValidBefore() {
        return notValidBefore;
    }

    public void setNotValidBefore(Date notValidBefore) {
        this.notValidBefore = notValidBefore;
    }

    public Date getNotValidAfter() {
        return notValidAfter;
    }

    public void setNotValidAfter(Date notValidAfter) {
        this.notValidAfter = notValidAfter;
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Integer purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getBillingTransactionIdentifier() {
        return billingTransactionIdentifier;
    }

    public void setBillingTransactionIdentifier(String billingTransactionIdentifier) {
        this.billingTransactionIdentifier = billingTransactionIdentifier;
    }

    public long getFk_subscription_id() {
        return fk_subscription_id;
    }

    public void setFk_subscription_id(long fk_subscription_id) {
        this.fk_subscription_id = fk_subscription_id;
    }

    /** To-one relationship, resolved on first access. */
    public Subscription getSubscription() {
        long __key = this.fk_subscription_id;
        // Reloads when the foreign key changed since the last load, e.g. after
        // setFk_subscription_id(7) following a load for key 5; the loaded value is null if no row
        // has that key.
        if (subscription__resolvedKey == null || !subscription__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads may both load; the lock only keeps
            // the cached subscription and its key consistent with each other.
            Subscription subscriptionNew = daoSession.getSubscriptionDao().load(__key);
            synchronized (this) {
                subscription = subscriptionNew;
            	subscription__resolvedKey = __key;
            }
        }
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        if (subscription == null) {
            throw new DaoException("To-one property 'fk_subscription_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.subscription = subscription;
            // The subscription must already have an id, since it is unboxed into the primitive
            // foreign key; the resolved key is set too, so the next getSubscription returns this
            // object without a query.
            fk_subscription_id = subscription.getId();
            subscription__resolvedKey = fk_subscription_id;
        }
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

    /**
     * True when both dates equal this interval's dates. Two null dates count as equal.
     */
    public boolean isEqualToSubscriptionInterval(Date notValidBefore, Date notValidAfter){
        // Date.equals compares millisecond values, so distinct objects for the same instant match;
        // a null date matches only null.
        boolean sameStart = this.notValidBefore == null ? notValidBefore == null : this.notValidBefore.equals(notValidBefore);
        boolean sameEnd = this.notValidAfter == null ? notValidAfter == null : this.notValidAfter.equals(notValidAfter);
        return sameStart && sameEnd;
    }

    /**
     * An interval whose purchase type was never set counts as NONE.
     */
    public PurchaseType getPurchaseTypeEnum(){
        // fromInt also maps an unknown stored value such as 9 to NONE, while 3 gives
        // MARKET_SUBSCRIPTION.
        return this.purchaseType == null ? PurchaseType.NONE : PurchaseType.fromInt(this.purchaseType);
    }

    public void setPurchaseTypeEnum(PurchaseType purchaseType){
        // The argument must not be null, since its integer value is read directly.
        this.setPurchaseType(purchaseType.toInt());
    }

}
