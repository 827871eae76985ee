/*
 * Stores BasicSyncEntity objects in a one-column SQLite table through the greenDAO AbstractDao
 * hooks. The key type is Void and the table has no primary key column, so readKey, getKey and
 * updateKeyAfterInsert all return null. The single Boolean is kept as INTEGER 1, 0 or NULL and
 * read back the same way.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BasicSyncEntityDao extends AbstractDao<BasicSyncEntity, Void> {

    public static final String TABLENAME = "BASIC_SYNC_ENTITY";

    /**
     * Properties of entity BasicSyncEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is read at cursor offset 0 and bound at parameter 1. The false flag marks it
         * as not a primary key.
         */
        public final static Property FakeProperty = new Property(0, Boolean.class, "fakeProperty", false, "FAKE_PROPERTY");
    };


    public BasicSyncEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BasicSyncEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, repeating the call on an existing table succeeds and changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BASIC_SYNC_ENTITY\" (" + //
                "\"FAKE_PROPERTY\" INTEGER);"); // 0: fakeProperty
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASIC_SYNC_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BasicSyncEntity entity) {
        // Clears the values bound for the previous entity, so a null fakeProperty leaves parameter
        // 1 NULL.
        stmt.clearBindings();
 
        Boolean fakeProperty = entity.getFakeProperty();
        if (fakeProperty != null) {
            stmt.bindLong(1, fakeProperty ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public BasicSyncEntity readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null Boolean, and any nonzero value gives true.
        BasicSyncEntity entity = new BasicSyncEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0 // fakeProperty
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BasicSyncEntity entity, int offset) {
        // Overwrites the field on an existing entity, using the same conversion as the other
        // readEntity.
        entity.setFakeProperty(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(BasicSyncEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(BasicSyncEntity entity) {
        // No key column exists, so every entity reports a null key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
