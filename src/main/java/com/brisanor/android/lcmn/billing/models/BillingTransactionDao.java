/*
 * Maps BillingTransaction entities to rows of the BILLING_TRANSACTION SQLite table for greenDAO's
 * AbstractDao, keyed by a Long id. The Property ordinals, the column order in createTable, the
 * bind indexes in bindValues (ordinal + 1) and the cursor offsets in readEntity all follow the
 * same sequence, so a column added or moved must change in all four places together. Dates are
 * stored as INTEGER epoch milliseconds, and null fields are left unbound so that they are written
 * as SQL NULL. After an insert, the SQLite row ID is copied back into the entity as its id.
 */
package com.brisanor.android.lcmn.billing.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "BILLING_TRANSACTION".
*/
public class BillingTransactionDao extends AbstractDao<BillingTransaction, Long> {

    /**
     * Also used to name the table in the index statement inside createTable.
     */
    public static final String TABLENAME = "BILLING_TRANSACTION";

    /**
     * Properties of entity BillingTransaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductIdentifier = new Property(1, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property TransactionDate = new Property(2, java.util.Date.class, "transactionDate", false, "TRANSACTION_DATE");
        public final static Property ExpirationDate = new Property(3, java.util.Date.class, "expirationDate", false, "EXPIRATION_DATE");
        public final static Property TransactionIdentifier = new Property(4, String.class, "transactionIdentifier", false, "TRANSACTION_IDENTIFIER");
        public final static Property TransactionReceipt = new Property(5, String.class, "transactionReceipt", false, "TRANSACTION_RECEIPT");
        public final static Property TransactionSignature = new Property(6, String.class, "transactionSignature", false, "TRANSACTION_SIGNATURE");
    };


    public BillingTransactionDao(DaoConfig config) {
        super(config);
    }
    
    public BillingTransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements become no-ops when the
        // objects already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns follow the Property ordinals. The two date columns are INTEGER so they can
        // hold the milliseconds that bindValues writes. AUTOINCREMENT lets SQLite assign _id when
        // the entity's id is null.
        db.execSQL("CREATE TABLE " + constraint + "\"BILLING_TRANSACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRODUCT_IDENTIFIER\" TEXT," + // 1: productIdentifier
                "\"TRANSACTION_DATE\" INTEGER," + // 2: transactionDate
                "\"EXPIRATION_DATE\" INTEGER," + // 3: expirationDate
                "\"TRANSACTION_IDENTIFIER\" TEXT," + // 4: transactionIdentifier
                "\"TRANSACTION_RECEIPT\" TEXT," + // 5: transactionReceipt
                "\"TRANSACTION_SIGNATURE\" TEXT);"); // 6: transactionSignature
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BILLING_TRANSACTION__id" +
                " ON " + TABLENAME + " (\"_id\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILLING_TRANSACTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BillingTransaction entity) {
        // The statement is reused across entities, so clearing first keeps a null field from
        // inheriting the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so each field's index is its Property ordinal plus
            // one. A null id stays unbound and lets SQLite assign the key.
            stmt.bindLong(1, id);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(2, productIdentifier);
        }
 
        java.util.Date transactionDate = entity.getTransactionDate();
        if (transactionDate != null) {
            // A Date is stored as getTime() milliseconds and rebuilt by readEntity with new
            // Date(long).
            stmt.bindLong(3, transactionDate.getTime());
        }
 
        java.util.Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            stmt.bindLong(4, expirationDate.getTime());
        }
 
        String transactionIdentifier = entity.getTransactionIdentifier();
        if (transactionIdentifier != null) {
            stmt.bindString(5, transactionIdentifier);
        }
 
        String transactionReceipt = entity.getTransactionReceipt();
        if (transactionReceipt != null) {
            stmt.bindString(6, transactionReceipt);
        }
 
        String transactionSignature = entity.getTransactionSignature();
        if (transactionSignature != null) {
            stmt.bindString(7, transactionSignature);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the key is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BillingTransaction readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. A NULL column becomes a null field
        // rather than 0 or an epoch date.
        BillingTransaction entity = new BillingTransaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productIdentifier
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // transactionDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // expirationDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // transactionIdentifier
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transactionReceipt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // transactionSignature
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BillingTransaction entity, int offset) {
        // Refreshes an existing instance in place, using the same column order and null handling
        // as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTransactionDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setExpirationDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setTransactionIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransactionReceipt(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionSignature(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BillingTransaction entity, long rowId) {
        // With an INTEGER PRIMARY KEY column, SQLite's row ID equals _id, so the returned rowId
        // becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BillingTransaction entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for this entity.
        return true;
    }
    
}
