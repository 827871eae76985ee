/*
 * Maps Title objects to rows of the TITLE table, with the same column-order, epoch-millisecond
 * date and 0/1 boolean conventions as the other entity DAOs. It also keeps the DaoSession it was
 * built with. attachEntity hands that session to each Title it attaches, which lets the Title
 * lazily load its publications and subscriptions and call delete, update and refresh on itself.
 * Built with the one-argument constructor, it attaches a null session, and those Title methods
 * then throw DaoException.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TITLE".
*/
public class TitleDao extends AbstractDao<Title, Long> {

    public static final String TABLENAME = "TITLE";

    /**
     * Properties of entity Title.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property DeletedLogical = new Property(3, Boolean.class, "deletedLogical", false, "DELETED_LOGICAL");
        /**
         * Title's publication and subscription lists have no column here; Title loads them through
         * the publication and subscription DAOs.
         */
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
    };

    /**
     * Set only by the two-argument constructor. Otherwise it stays null and detaches every Title
     * that is attached.
     */
    private DaoSession daoSession;

    public TitleDao(DaoConfig config) {
        super(config);
    }
    
    public TitleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity; the superclass receives the session too, but this class reads its
        // own copy.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix covers the table and both indexes. With false, an existing table makes
        // execSQL throw SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TITLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER," + // 2: modificationDate
                "\"DELETED_LOGICAL\" INTEGER," + // 3: deletedLogical
                "\"NAME\" TEXT);"); // 4: name
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_TITLE__id ON TITLE" +
                " (\"_id\");");
        // Indexes RECORD_ID, which TitleStore.getRecordWithId filters on.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TITLE_RECORD_ID ON TITLE" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TITLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Title entity) {
        // Clears the bindings left by the previous entity; a null field below skips its bind and
        // must read as NULL, not as an old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key NULL, so SQLite's AUTOINCREMENT assigns it.
            stmt.bindLong(1, id);
        }
        // The primitive record id is always bound, as 0 when unset, to satisfy NOT NULL.
        stmt.bindLong(2, entity.getRecordId());
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(3, modificationDate.getTime());
        }
 
        Boolean deletedLogical = entity.getDeletedLogical();
        if (deletedLogical != null) {
            // true is stored as 1, false as 0, and null stays NULL.
            stmt.bindLong(4, deletedLogical ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            // Bind index 5 is the one-based slot for Name, whose ordinal is 4.
            stmt.bindString(5, name);
        }
    }

    @Override
    protected void attachEntity(Title entity) {
        super.attachEntity(entity);
        // Runs after the superclass attach, so the Title gets this DAO's session and, through it,
        // its own TitleDao.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Title readEntity(Cursor cursor, int offset) {
        // isNull is checked before every nullable column, because the cursor getters return 0 or
        // null for NULL in ways that would blur "unset".
        Title entity = new Title( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // modificationDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deletedLogical
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Title entity, int offset) {
        // Refills an existing instance, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDeletedLogical(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Title entity, long rowId) {
        // Writes the inserted row id into the entity so later update or delete calls address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Title entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO write the new key back through updateKeyAfterInsert after an insert.
        return true;
    }
    
}
