/*
 * Holds one row of the PRICE table together with lazily resolved links to the Publication and
 * Subscription that its two foreign key columns point at. Resolving those links, and the delete,
 * update and refresh shortcuts, need the DaoSession that PriceDao attaches through __setDaoSession
 * when it loads or inserts a Price. An object made with new has no session until then, and those
 * calls throw DaoException. Each link caches the loaded object next to the key it was loaded for,
 * so changing the foreign key makes the next getter call reload.
 */
package com.brisanor.android.lcmn.models.database;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table PRICE.
 */
public class Price {

    private Long id;
    private String value;
    private Boolean isDirty;
    private Long fk_publication_id;
    private Long fk_subscription_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PriceDao myDao;

    /**
     * The resolved key records which fk_publication_id the cached publication belongs to; null
     * marks it as not yet resolved.
     */
    private Publication publication;
    private Long publication__resolvedKey;

    private Subscription subscription;
    private Long subscription__resolvedKey;

    public Price() {
    }

    public Price(Long id) {
        this.id = id;
    }

    public Price(Long id, String value, Boolean isDirty, Long fk_publication_id, Long fk_subscription_id) {
        this.id = id;
        this.value = value;
        this.isDirty = isDirty;
        this.fk_publication_id = fk_publication_id;
        this.fk_subscription_id = fk_subscription_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the object for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getPriceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(Boolean isDirty) {
        this.isDirty = isDirty;
    }

    public Long getFk_publication_id() {
        return fk_publication_id;
    }

    /**
     * Setting the id alone does not change the cached publication; getPublication notices the
     * changed key on its next call and reloads.
     */
    public void setFk_publication_id(Long fk_publication_id) {
        this.fk_publication_id = fk_publication_id;
    }

    public Long getFk_subscription_id() {
        return fk_subscription_id;
    }

    public void setFk_subscription_id(Long fk_subscription_id) {
        this.fk_subscription_id = fk_subscription_id;
    }

    /** To-one relationship, resolved on first access. */
    public Publication getPublication() {
        Long __key = this.fk_publication_id;
        // Example: after resolving key 5, setting fk_publication_id to 8 makes the keys differ, so
        // the next call loads publication 8; with a null foreign key the resolved key stays null
        // and each call repeats the lookup.
        if (publication__resolvedKey == null || !publication__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Publication publicationNew = daoSession.getPublicationDao().load(__key);
            // The load runs outside the lock; only the object and its key are assigned together,
            // so no thread sees one without the other.
            synchronized (this) {
                publication = publicationNew;
            	publication__resolvedKey = __key;
            }
        }
        return publication;
    }

    public void setPublication(Publication publication) {
        synchronized (this) {
            this.publication = publication;
            // A publication whose id is still null, such as one not yet inserted, sets the foreign
            // key to null.
            fk_publication_id = publication == null ? null : publication.getId();
            publication__resolvedKey = fk_publication_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Subscription getSubscription() {
        Long __key = this.fk_subscription_id;
        if (subscription__resolvedKey == null || !subscription__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Subscription subscriptionNew = daoSession.getSubscriptionDao().load(__key);
            synchronized (this) {
                subscription = subscriptionNew;
            	subscription__resolvedKey = __key;
            }
        }
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        synchronized (this) {
            this.subscription = subscription;
            fk_subscription_id = subscription == null ? null : subscription.getId();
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

}
