/*
 * Maps Tag objects to rows of the TAG table for greenDAO. Each Property ordinal n is both the
 * cursor column offset+n and the statement bind index n+1, and createTable declares the columns in
 * that same order. bindValues writes an entity into an insert or update statement, and the two
 * readEntity methods turn a cursor row back into an entity. Dates travel as epoch milliseconds and
 * booleans as 0/1 integers. After an insert, updateKeyAfterInsert gives the entity its new row id.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TAG".
*/
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity Tag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property DeletedLogical = new Property(3, Boolean.class, "deletedLogical", false, "DELETED_LOGICAL");
        public final static Property LocalizationKey = new Property(4, String.class, "localizationKey", false, "LOCALIZATION_KEY");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        /**
         * ORDER is an SQL reserved word, so createTable writes the column name quoted.
         */
        public final static Property Order = new Property(6, Integer.class, "order", false, "ORDER");
    };

    public TagDao(DaoConfig config) {
        super(config);
    }
    
    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and both indexes. With true, a second call on an
        // existing schema does nothing; with false, execSQL throws SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER," + // 2: modificationDate
                "\"DELETED_LOGICAL\" INTEGER," + // 3: deletedLogical
                "\"LOCALIZATION_KEY\" TEXT," + // 4: localizationKey
                "\"NAME\" TEXT," + // 5: name
                "\"ORDER\" INTEGER);"); // 6: order
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_TAG__id ON TAG" +
                " (\"_id\");");
        // Indexes the server record id, which lookups filter on.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TAG_RECORD_ID ON TAG" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tag entity) {
        // The statement is reused across entities, and a null field skips its bind. Without
        // clearing, that slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so AUTOINCREMENT picks the key on insert.
            stmt.bindLong(1, id);
        }
        // Bound unconditionally because the primitive can't be null. An unset record id is stored
        // as 0.
        stmt.bindLong(2, entity.getRecordId());
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Stored as epoch milliseconds; readEntity rebuilds the Date with new Date(millis).
            stmt.bindLong(3, modificationDate.getTime());
        }
 
        Boolean deletedLogical = entity.getDeletedLogical();
        if (deletedLogical != null) {
            // true is stored as 1 and false as 0. Null leaves the slot NULL, so the three states
            // survive a round trip.
            stmt.bindLong(4, deletedLogical ? 1L: 0L);
        }
 
        String localizationKey = entity.getLocalizationKey();
        if (localizationKey != null) {
            stmt.bindString(5, localizationKey);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            // Ordinal 6 is bound at index 7: bind indexes are one-based, while the column offsets
            // that readEntity uses start at zero.
            stmt.bindLong(7, order);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same reader works
        // when they follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getLong and getInt return 0
        // for NULL and would turn "unset" into a real value.
        Tag entity = new Tag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // modificationDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deletedLogical
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localizationKey
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // order
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        // Overwrites every field of an existing instance in place, nulls included, so nothing
        // stale is left from before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDeletedLogical(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setLocalizationKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tag entity, long rowId) {
        // The id comes from the insert, so later updates and deletes of this object address the
        // same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tag entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true makes greenDAO call updateKeyAfterInsert after each insert, which is how
        // the id reaches the entity.
        return true;
    }
    
}
