/*
 * Sets up and opens the library database through greenDAO. The static create and drop helpers run
 * each DAO's own DDL, and the open helpers call them when SQLiteOpenHelper reports a new or
 * outdated file. The constructor registers one DaoConfig per DAO class, so that newSession can
 * hand the collected map to a DaoSession. The same eleven DAO classes appear in createAllTables,
 * dropAllTables and the constructor, and DaoSession looks each of them up in that map, so adding
 * or removing an entity means changing all four places together.
 */
package com.brisanor.android.lcmn.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs of the library database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * No library migration step (DatabaseMigrationHelper<N>) exists, so the schema is still at
     * its first version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is passed to every DAO, so true lets this run on a database where some
        // tables already exist, while false makes SQLite fail on the first table that is already
        // there.
        BasicSyncEntityDao.createTable(db, ifNotExists);
        TitleDao.createTable(db, ifNotExists);
        PriceDao.createTable(db, ifNotExists);
        SubscriptionDao.createTable(db, ifNotExists);
        SubscriptionIntervalDao.createTable(db, ifNotExists);
        PublicationDao.createTable(db, ifNotExists);
        PublicationPreviewDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        PublicationTagDao.createTable(db, ifNotExists);
        ApplicationConfigurationDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BasicSyncEntityDao.dropTable(db, ifExists);
        TitleDao.dropTable(db, ifExists);
        PriceDao.dropTable(db, ifExists);
        SubscriptionDao.dropTable(db, ifExists);
        SubscriptionIntervalDao.dropTable(db, ifExists);
        PublicationDao.dropTable(db, ifExists);
        PublicationPreviewDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        PublicationTagDao.dropTable(db, ifExists);
        ApplicationConfigurationDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because SQLiteOpenHelper leaves onUpgrade to subclasses; passing SCHEMA_VERSION
     * means the framework calls onCreate for a new file and onUpgrade only when the stored version
     * is lower.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a fresh database that holds none
            // of these tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true tolerates tables that are already missing, and dropping everything first is
            // what lets the following onCreate use its strict create without clashing.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass call builds a DaoConfig for that DAO class and stores it in
     * daoConfigMap under the class; a DAO left out here has no entry for DaoSession to clone.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BasicSyncEntityDao.class);
        registerDaoClass(TitleDao.class);
        registerDaoClass(PriceDao.class);
        registerDaoClass(SubscriptionDao.class);
        registerDaoClass(SubscriptionIntervalDao.class);
        registerDaoClass(PublicationDao.class);
        registerDaoClass(PublicationPreviewDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(PublicationTagDao.class);
        registerDaoClass(ApplicationConfigurationDao.class);
        registerDaoClass(DeviceDao.class);
    }
    
    /**
     * The session identity scope makes repeated loads of the same key within one session return
     * the same object until the session is cleared.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
