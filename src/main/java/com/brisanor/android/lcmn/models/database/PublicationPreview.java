package com.brisanor.android.lcmn.models.database;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table PUBLICATION_PREVIEW.
 */
public class PublicationPreview {

    private Long id;
    private Integer order;
    private String title;
    private String description;
    private byte[] image;
    private long fk_publication_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PublicationPreviewDao myDao;

    private Publication publication;
    private Long publication__resolvedKey;

    public PublicationPreview() {
    }

    public PublicationPreview(Long id) {
        this.id = id;
    }

    public PublicationPreview(Long id, Integer order, String title, String description, byte[] image, long fk_publication_id) {
        this.id = id;
        this.order = order;
        this.title = title;
        this.description = description;
        this.image = image;
        this.fk_publication_id = fk_publication_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPublicationPreviewDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public long getFk_publication_id() {
        return fk_publication_id;
    }

    public void setFk_publication_id(long fk_publication_id) {
        this.fk_publication_id = fk_publication_id;
    }

    /** To-one relationship, resolved on first access. */
    public Publication getPublication() {
        long __key = this.fk_publication_id;
        if (publication__resolvedKey == null || !publication__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Publication publicationNew = daoSession.getPublicationDao().load(__key);
            synchronized (this) {
                publication = publicationNew;
            	publication__resolvedKey = __key;
            }
        }
        return publication;
    }

    public void setPublication(Publication publication) {
        if (publication == null) {
            throw new DaoException("To-one property 'fk_publication_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.publication = publication;
            fk_publication_id = publication.getId();
            publication__resolvedKey = fk_publication_id;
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
     * Drops the image bytes, the bulk of a preview's memory. The stored row is not changed.
     */
    public void clear() {
        this.image = null;
    }

}
