/*
 * Holds, for one session, the DAO of the viewer's DownloadedPublication table, built from a cloned
 * config with its own identity scope, and registered so the generic session calls can find it.
 */
package com.brisanor.android.ve.models.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadedPublicationDaoConfig;

    private final DownloadedPublicationDao downloadedPublicationDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives each session its own identity scope. The DAO class must already be
        // registered by DaoMaster, or get returns null.
        downloadedPublicationDaoConfig = daoConfigMap.get(DownloadedPublicationDao.class).clone();
        downloadedPublicationDaoConfig.initIdentityScope(type);

        downloadedPublicationDao = new DownloadedPublicationDao(downloadedPublicationDaoConfig, this);

        registerDao(DownloadedPublication.class, downloadedPublicationDao);
    }
    
    public void clear() {
        // Drops the cached entities, so later loads build fresh objects from the database.
        downloadedPublicationDaoConfig.getIdentityScope().clear();
    }

    public DownloadedPublicationDao getDownloadedPublicationDao() {
        return downloadedPublicationDao;
    }

}
