/*
 * Maps Device objects to the DEVICE table for greenDAO. The static methods create and drop the
 * table with its indexes, and bindValues turns an entity into statement parameters. The readEntity
 * and readKey methods turn a cursor row back into an entity. Properties, the CREATE TABLE column
 * order, the bind indexes and the cursor offsets all follow the same ordinal numbering, so a new
 * column must be added at one ordinal in all of them.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, with 0 as the _id key; the bind index
         * is ordinal + 1 and the cursor column is offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property DeletedLogical = new Property(3, Boolean.class, "deletedLogical", false, "DELETED_LOGICAL");
        public final static Property IsSandbox = new Property(4, Boolean.class, "isSandbox", false, "IS_SANDBOX");
    };

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the prefix is applied to the table and to both indexes, so a
        // rerun against an existing schema succeeds.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER," + // 2: modificationDate
                "\"DELETED_LOGICAL\" INTEGER," + // 3: deletedLogical
                "\"IS_SANDBOX\" INTEGER);"); // 4: isSandbox
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DEVICE__id ON DEVICE" +
                " (\"_id\");");
        // Lets queries that filter on RECORD_ID use an index instead of scanning the whole table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_DEVICE_RECORD_ID ON DEVICE" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement can be reused across entities, and a null field skips its bind, so without
        // clearing, that slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Example: id null, recordId 42, modificationDate null, deletedLogical false and isSandbox
        // true bind 42 at 2, 0 at 4 and 1 at 5, leaving slots 1 and 3 NULL so SQLite assigns the
        // _id.
        stmt.bindLong(2, entity.getRecordId());
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Dates are stored as milliseconds since the epoch and rebuilt with new Date(long)
            // when read.
            stmt.bindLong(3, modificationDate.getTime());
        }
 
        Boolean deletedLogical = entity.getDeletedLogical();
        if (deletedLogical != null) {
            stmt.bindLong(4, deletedLogical ? 1L: 0L);
        }
 
        Boolean isSandbox = entity.getIsSandbox();
        if (isSandbox != null) {
            stmt.bindLong(5, isSandbox ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, larger
        // when the row follows another entity's columns in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Booleans read back with any non-zero stored value as true, and a NULL column as null
        // rather than false.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // modificationDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deletedLogical
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isSandbox
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Refills an existing object in place instead of creating one, with the same null handling
        // as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDeletedLogical(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsSandbox(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // SQLite's new row id is written back so the object can be updated or deleted by key after
        // insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
