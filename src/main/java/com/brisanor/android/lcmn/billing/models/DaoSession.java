/*
 * Wraps one greenDAO session over the billing database, giving it its own copy of the billing
 * transaction DAO config so that the identity scope chosen through DaoMaster.newSession is not
 * shared with other sessions.
 */
package com.brisanor.android.lcmn.billing.models;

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

    private final DaoConfig billingTransactionDaoConfig;

    private final BillingTransactionDao billingTransactionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope below changes only this session's config and leaves the
        // master's shared map as it was.
        billingTransactionDaoConfig = daoConfigMap.get(BillingTransactionDao.class).clone();
        billingTransactionDaoConfig.initIdentityScope(type);

        billingTransactionDao = new BillingTransactionDao(billingTransactionDaoConfig, this);

        registerDao(BillingTransaction.class, billingTransactionDao);
    }
    
    public void clear() {
        // Drops the entities cached by this session; rows in the database are not affected.
        billingTransactionDaoConfig.getIdentityScope().clear();
    }

    public BillingTransactionDao getBillingTransactionDao() {
        return billingTransactionDao;
    }

}
