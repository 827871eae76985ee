package com.brisanor.android.lcmn.models.database;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table TITLE.
 */
public class Title extends BasicSyncEntity {

    private Long id;
    private long recordId;
    private Date modificationDate;
    private Boolean deletedLogical;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TitleDao myDao;

    private List<Publication> publications;
    private List<Subscription> subscriptions;

    public Title() {
    }

    public Title(Long id) {
        this.id = id;
    }

    public Title(Long id, long recordId, Date modificationDate, Boolean deletedLogical, String name) {
        this.id = id;
        this.recordId = recordId;
        this.modificationDate = modificationDate;
        this.deletedLogical = deletedLogical;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTitleDao() : null;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Publication> getPublications() {
        if (publications == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Publication> publicationsNew = daoSession.getPublicationDao()._queryTitle_Publications(id);
            synchronized (this) {
                if(publications == null) {
                    publications = publicationsNew;
                }
            }
        }
        return publications;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPublications() {
        publications = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Subscription> getSubscriptions() {
        if (subscriptions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Subscription> subscriptionsNew = daoSession.getSubscriptionDao()._queryTitle_Subscriptions(id);
            synchronized (this) {
                if(subscriptions == null) {
                    subscriptions = subscriptionsNew;
                }
            }
        }
        return subscriptions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSubscriptions() {
        subscriptions = null;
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

    @Override
    public Boolean updateWithJSONObject(JSONObject jSON, DaoSession session) throws JSONException {
        if (!super.updateWithJSONObject(jSON, session))
            return false;
        this.name = jSON.getString("name");
        return true;
    }

    public static String getSyncCollectionIdentifier(){
        return "titles";
    }

}
