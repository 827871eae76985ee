/*
 * Bundles one DAO per entity type for a single unit of work on the shared database. The
 * constructor copies every DaoConfig from the master's map and gives each copy its own identity
 * scope of the requested type. It then builds the DAOs on those copies, with this session as their
 * owner, and registers each DAO under its entity class. Because the copies belong only to this
 * session, entity caches are not shared between sessions, and clear empties only this session's
 * caches. The getters then hand out the same DAO instances for the session's lifetime.
 */
package com.brisanor.android.lcmn.models.database;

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

    /**
     * One cloned config per DAO; each holds the identity scope that clear later empties.
     */
    private final DaoConfig basicSyncEntityDaoConfig;
    private final DaoConfig titleDaoConfig;
    private final DaoConfig priceDaoConfig;
    private final DaoConfig subscriptionDaoConfig;
    private final DaoConfig subscriptionIntervalDaoConfig;
    private final DaoConfig publicationDaoConfig;
    private final DaoConfig publicationPreviewDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig publicationTagDaoConfig;
    private final DaoConfig applicationConfigurationDaoConfig;
    private final DaoConfig deviceDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters; PriceDao keeps a
     * reference back to this session to resolve and deep-load relations.
     */
    private final BasicSyncEntityDao basicSyncEntityDao;
    private final TitleDao titleDao;
    private final PriceDao priceDao;
    private final SubscriptionDao subscriptionDao;
    private final SubscriptionIntervalDao subscriptionIntervalDao;
    private final PublicationDao publicationDao;
    private final PublicationPreviewDao publicationPreviewDao;
    private final TagDao tagDao;
    private final PublicationTagDao publicationTagDao;
    private final ApplicationConfigurationDao applicationConfigurationDao;
    private final DeviceDao deviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The map must hold an entry for each of the eleven DAO classes below, because each lookup
        // is cloned without a null check.
        super(db);

        // Cloning leaves the master's config untouched, so initIdentityScope attaches a fresh
        // cache to this copy only; without the clone, every session made from one master would
        // work on the same config objects.
        basicSyncEntityDaoConfig = daoConfigMap.get(BasicSyncEntityDao.class).clone();
        basicSyncEntityDaoConfig.initIdentityScope(type);

        titleDaoConfig = daoConfigMap.get(TitleDao.class).clone();
        titleDaoConfig.initIdentityScope(type);

        priceDaoConfig = daoConfigMap.get(PriceDao.class).clone();
        priceDaoConfig.initIdentityScope(type);

        subscriptionDaoConfig = daoConfigMap.get(SubscriptionDao.class).clone();
        subscriptionDaoConfig.initIdentityScope(type);

        subscriptionIntervalDaoConfig = daoConfigMap.get(SubscriptionIntervalDao.class).clone();
        subscriptionIntervalDaoConfig.initIdentityScope(type);

        publicationDaoConfig = daoConfigMap.get(PublicationDao.class).clone();
        publicationDaoConfig.initIdentityScope(type);

        publicationPreviewDaoConfig = daoConfigMap.get(PublicationPreviewDao.class).clone();
        publicationPreviewDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        publicationTagDaoConfig = daoConfigMap.get(PublicationTagDao.class).clone();
        publicationTagDaoConfig.initIdentityScope(type);

        applicationConfigurationDaoConfig = daoConfigMap.get(ApplicationConfigurationDao.class).clone();
        applicationConfigurationDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        // DAOs are created only after all configs exist, because each one takes its config and
        // this session at construction.
        basicSyncEntityDao = new BasicSyncEntityDao(basicSyncEntityDaoConfig, this);
        titleDao = new TitleDao(titleDaoConfig, this);
        priceDao = new PriceDao(priceDaoConfig, this);
        subscriptionDao = new SubscriptionDao(subscriptionDaoConfig, this);
        subscriptionIntervalDao = new SubscriptionIntervalDao(subscriptionIntervalDaoConfig, this);
        publicationDao = new PublicationDao(publicationDaoConfig, this);
        publicationPreviewDao = new PublicationPreviewDao(publicationPreviewDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        publicationTagDao = new PublicationTagDao(publicationTagDaoConfig, this);
        applicationConfigurationDao = new ApplicationConfigurationDao(applicationConfigurationDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);

        // Registration keys each DAO by its entity class, so that AbstractDaoSession's generic
        // methods such as insert or load can pick the DAO from an entity's type.
        registerDao(BasicSyncEntity.class, basicSyncEntityDao);
        registerDao(Title.class, titleDao);
        registerDao(Price.class, priceDao);
        registerDao(Subscription.class, subscriptionDao);
        registerDao(SubscriptionInterval.class, subscriptionIntervalDao);
        registerDao(Publication.class, publicationDao);
        registerDao(PublicationPreview.class, publicationPreviewDao);
        registerDao(Tag.class, tagDao);
        registerDao(PublicationTag.class, publicationTagDao);
        registerDao(ApplicationConfiguration.class, applicationConfigurationDao);
        registerDao(Device.class, deviceDao);
    }
    
    /**
     * Empties each DAO's identity scope, so later loads read rows from the database again instead
     * of returning cached objects; entities already handed out are not changed.
     */
    public void clear() {
        basicSyncEntityDaoConfig.getIdentityScope().clear();
        titleDaoConfig.getIdentityScope().clear();
        priceDaoConfig.getIdentityScope().clear();
        subscriptionDaoConfig.getIdentityScope().clear();
        subscriptionIntervalDaoConfig.getIdentityScope().clear();
        publicationDaoConfig.getIdentityScope().clear();
        publicationPreviewDaoConfig.getIdentityScope().clear();
        tagDaoConfig.getIdentityScope().clear();
        publicationTagDaoConfig.getIdentityScope().clear();
        applicationConfigurationDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
    }

    /**
     * Every getter returns the instance built in the constructor, so callers of one session share
     * one DAO per table.
     */
    public BasicSyncEntityDao getBasicSyncEntityDao() {
        return basicSyncEntityDao;
    }

    public TitleDao getTitleDao() {
        return titleDao;
    }

    public PriceDao getPriceDao() {
        return priceDao;
    }

    public SubscriptionDao getSubscriptionDao() {
        return subscriptionDao;
    }

    public SubscriptionIntervalDao getSubscriptionIntervalDao() {
        return subscriptionIntervalDao;
    }

    public PublicationDao getPublicationDao() {
        return publicationDao;
    }

    public PublicationPreviewDao getPublicationPreviewDao() {
        return publicationPreviewDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public PublicationTagDao getPublicationTagDao() {
        return publicationTagDao;
    }

    public ApplicationConfigurationDao getApplicationConfigurationDao() {
        return applicationConfigurationDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

}
