/*
 * Maps DownloadedPublication entities to rows of the DOWNLOADED_PUBLICATION SQLite table through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema, and bindValues writes an
 * entity into a reused prepared statement. readKey and both readEntity variants rebuild entities
 * from a cursor, and updateKeyAfterInsert copies the generated row id back into the entity. The
 * column order must agree in four places: Properties, the CREATE TABLE statement, the bind indexes
 * and the cursor offsets. Property ordinal n is bound at statement index n + 1 and read at cursor
 * offset + n.
 */
package com.brisanor.android.ve.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOADED_PUBLICATION".
*/
public class DownloadedPublicationDao extends AbstractDao<DownloadedPublication, Long> {

    /**
     * The same name is also written literally into the SQL of createTable and dropTable, so
     * renaming it here alone does not rename the table.
     */
    public static final String TABLENAME = "DOWNLOADED_PUBLICATION";

    /**
     * Properties of entity DownloadedPublication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal that the read offsets and bind indexes
         * depend on. The boolean flags the primary key, and the last argument is the SQL column
         * name, here "_id" rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is the only non-key property typed as a primitive, which matches the NOT NULL
         * constraint on RECORD_ID and is why it is read and bound without a null check.
         */
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ProductIdentifier = new Property(3, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property PurchaseType = new Property(4, Integer.class, "purchaseType", false, "PURCHASE_TYPE");
        public final static Property PreviewsAvailability = new Property(5, Integer.class, "previewsAvailability", false, "PREVIEWS_AVAILABILITY");
        public final static Property SizeInBytes = new Property(6, Long.class, "sizeInBytes", false, "SIZE_IN_BYTES");
        /**
         * The Float is stored in a REAL column, so it is written as a double and read back with
         * getFloat.
         */
        public final static Property DownloadedVersion = new Property(7, Float.class, "downloadedVersion", false, "DOWNLOADED_VERSION");
        /**
         * Both date properties are stored as INTEGER epoch milliseconds, not as text.
         */
        public final static Property DownloadDate = new Property(8, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property LastReadDate = new Property(9, java.util.Date.class, "lastReadDate", false, "LAST_READ_DATE");
    };

    /**
     * Builds a DAO without a session, for code that only needs the table mapping.
     */
    public DownloadedPublicationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds a DAO tied to a DaoSession, which AbstractDao keeps for session-level work.
     */
    public DownloadedPublicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same flag also guards both CREATE INDEX statements, so calling with true on an
        // existing schema does not fail on the indexes either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADED_PUBLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"NAME\" TEXT," + // 2: name
                "\"PRODUCT_IDENTIFIER\" TEXT," + // 3: productIdentifier
                "\"PURCHASE_TYPE\" INTEGER," + // 4: purchaseType
                "\"PREVIEWS_AVAILABILITY\" INTEGER," + // 5: previewsAvailability
                "\"SIZE_IN_BYTES\" INTEGER," + // 6: sizeInBytes
                "\"DOWNLOADED_VERSION\" REAL," + // 7: downloadedVersion
                "\"DOWNLOAD_DATE\" INTEGER," + // 8: downloadDate
                "\"LAST_READ_DATE\" INTEGER);"); // 9: lastReadDate
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOWNLOADED_PUBLICATION__id ON DOWNLOADED_PUBLICATION" +
                " (\"_id\");");
        // Indexes RECORD_ID so lookups by the record id do not scan the whole table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_DOWNLOADED_PUBLICATION_RECORD_ID ON DOWNLOADED_PUBLICATION" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws from execSQL. SQLite
        // removes the table's indexes together with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADED_PUBLICATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadedPublication entity) {
        // The statement is reused across entities, and a null field is simply left unbound.
        // Without clearing, a value from the previous entity would stay in that slot instead of
        // the slot becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving slot 1 unbound for a new entity inserts NULL into the INTEGER PRIMARY KEY
        // column, which makes SQLite assign the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(4, productIdentifier);
        }
 
        Integer purchaseType = entity.getPurchaseType();
        if (purchaseType != null) {
            stmt.bindLong(5, purchaseType);
        }
 
        Integer previewsAvailability = entity.getPreviewsAvailability();
        if (previewsAvailability != null) {
            stmt.bindLong(6, previewsAvailability);
        }
 
        Long sizeInBytes = entity.getSizeInBytes();
        if (sizeInBytes != null) {
            stmt.bindLong(7, sizeInBytes);
        }
 
        Float downloadedVersion = entity.getDownloadedVersion();
        if (downloadedVersion != null) {
            // The float is widened to double for the REAL column; for example, 1.5f is stored as
            // 1.5 and reads back as 1.5f.
            stmt.bindDouble(8, downloadedVersion);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            // The date is saved as epoch milliseconds and restored with new Date(long) in
            // readEntity.
            stmt.bindLong(9, downloadDate.getTime());
        }
 
        java.util.Date lastReadDate = entity.getLastReadDate();
        if (lastReadDate != null) {
            stmt.bindLong(10, lastReadDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the caller's offset, so the key can be taken from a cursor
        // whose entity columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadedPublication readEntity(Cursor cursor, int offset) {
        // Arguments are passed in constructor order, offset + 0 through offset + 9. Each nullable
        // column is checked with isNull first, so a NULL stays null instead of becoming 0 from
        // getLong, getInt or getFloat.
        DownloadedPublication entity = new DownloadedPublication( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // productIdentifier
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // purchaseType
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // previewsAvailability
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // sizeInBytes
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // downloadedVersion
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // downloadDate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // lastReadDate
        );
        // A new instance is returned on every call; the overload below refills an existing entity
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadedPublication entity, int offset) {
        // Refills an existing entity in place with the same offset-to-field mapping as the
        // constructor form, so the two must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // This is read without an isNull check, which the NOT NULL constraint on RECORD_ID allows.
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductIdentifier(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPurchaseType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPreviewsAvailability(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSizeInBytes(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDownloadedVersion(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setDownloadDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setLastReadDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadedPublication entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the rowid SQLite returns is the _id value, so it
        // becomes the entity's id. Later updates and deletes can then find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadedPublication entity) {
        // A null entity yields a null key rather than throwing; an entity not yet inserted also
        // yields null, from its unset id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations for this entity.
        return true;
    }
    
}
