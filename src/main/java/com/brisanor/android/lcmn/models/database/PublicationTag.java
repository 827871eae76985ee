package com.brisanor.android.lcmn.models.database;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table PUBLICATION_TAG.
 */
public class PublicationTag {

    private Long id;
    private Long fk_publication_id;
    private Long fk_tag_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PublicationTagDao myDao;

    public PublicationTag() {
    }

    public PublicationTag(Long id) {
        this.id = id;
    }

    public PublicationTag(Long id, Long fk_publication_id, Long fk_tag_id) {
        this.id = id;
        this.fk_publication_id = fk_publication_id;
        this.fk_tag_id = fk_tag_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPublicationTagDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFk_publication_id() {
        return fk_publication_id;
    }

    public void setFk_publication_id(Long fk_publication_id) {
        this.fk_publication_id = fk_publication_id;
    }

    public Long getFk_tag_id() {
        return fk_tag_id;
    }

    public void setFk_tag_id(Long fk_tag_id) {
        this.fk_tag_id = fk_tag_id;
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
     * Each call gets the DAO of the store's readable session.
     */
    public static PublicationTagDao getDao() {
        return LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getReadableSession().getPublicationTagDao();
    }

}
