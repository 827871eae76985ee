/*
 * Maps Subscription to the SUBSCRIPTION table for greenDAO. Column positions must agree across
 * Properties, createTable, bindValues (positions 1–9) and readEntity (offsets 0–8). attachEntity
 * passes the session to each entity so its relations can resolve. The deep-load methods build one
 * SELECT joining PRICE and TITLE, then fill both to-one relations from the same cursor row, with
 * column offsets following the order the columns were appended.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* DAO for table "SUBSCRIPTION".
*/
public class SubscriptionDao extends AbstractDao<Subscription, Long> {

    public static final String TABLENAME = "SUBSCRIPTION";

    /**
     * Properties of entity Subscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's cursor ordinal; bindValues uses ordinal plus one as
         * the statement position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property DeletedLogical = new Property(3, Boolean.class, "deletedLogical", false, "DELETED_LOGICAL");
        public final static Property ProductIdentifier = new Property(4, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property ClearedForSale = new Property(6, Boolean.class, "clearedForSale", false, "CLEARED_FOR_SALE");
        public final static Property Fk_price_id = new Property(7, long.class, "fk_price_id", false, "FK_PRICE_ID");
        public final static Property Fk_title_id = new Property(8, long.class, "fk_title_id", false, "FK_TITLE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use by _queryTitle_Subscriptions, then reused.
     */
    private Query<Subscription> title_SubscriptionsQuery;

    public SubscriptionDao(DaoConfig config) {
        super(config);
    }
    
    public SubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is added to the CREATE TABLE and both CREATE INDEX statements.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER," + // 2: modificationDate
                "\"DELETED_LOGICAL\" INTEGER," + // 3: deletedLogical
                "\"PRODUCT_IDENTIFIER\" TEXT," + // 4: productIdentifier
                "\"TYPE\" INTEGER," + // 5: type
                "\"CLEARED_FOR_SALE\" INTEGER," + // 6: clearedForSale
                "\"FK_PRICE_ID\" INTEGER NOT NULL ," + // 7: fk_price_id
                "\"FK_TITLE_ID\" INTEGER NOT NULL );"); // 8: fk_title_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SUBSCRIPTION__id ON SUBSCRIPTION" +
                " (\"_id\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_SUBSCRIPTION_RECORD_ID ON SUBSCRIPTION" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subscription entity) {
        // Null fields are skipped below, so clearing first makes them bind as NULL instead of a
        // value left from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());
 
        Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Dates are stored as epoch milliseconds; readEntity rebuilds them with new
            // Date(long).
            stmt.bindLong(3, modificationDate.getTime());
        }
 
        Boolean deletedLogical = entity.getDeletedLogical();
        if (deletedLogical != null) {
            // Booleans are stored as 1 or 0; readEntity treats any nonzero value as true.
            stmt.bindLong(4, deletedLogical ? 1L: 0L);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(5, productIdentifier);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        Boolean clearedForSale = entity.getClearedForSale();
        if (clearedForSale != null) {
            stmt.bindLong(7, clearedForSale ? 1L: 0L);
        }
        // Both foreign keys are bound unconditionally to match the NOT NULL columns.
        stmt.bindLong(8, entity.getFk_price_id());
        stmt.bindLong(9, entity.getFk_title_id());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Subscription entity) {
        super.attachEntity(entity);
        // Without this, relation getters and delete/update/refresh on the entity throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subscription readEntity(Cursor cursor, int offset) {
        // The offset lets this read a Subscription from the columns of a joined row; offset 0
        // reads a plain row.
        Subscription entity = new Subscription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // modificationDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deletedLogical
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productIdentifier
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // clearedForSale
            cursor.getLong(offset + 7), // fk_price_id
            cursor.getLong(offset + 8) // fk_title_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subscription entity, int offset) {
        // Same column mapping as the constructor form above, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDeletedLogical(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setProductIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setClearedForSale(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFk_price_id(cursor.getLong(offset + 7));
        entity.setFk_title_id(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subscription entity, long rowId) {
        // The SQLite row id becomes the entity's id, since _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subscription entity) {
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
    
    /** Internal query to resolve the "subscriptions" to-many relationship of Title. */
    @SuppressWarnings("unchecked")
    public List<Subscription> _queryTitle_Subscriptions(long fk_title_id) {
        // The query is built once under the DAO lock with a placeholder value; each call sets
        // parameter 0. forCurrentThread gives a per-thread copy, so setting the parameter does not
        // disturb other threads.
        synchronized (this) {
            if (title_SubscriptionsQuery == null) {
                QueryBuilder<Subscription> queryBuilder = this.queryBuilder();
                queryBuilder.where(Properties.Fk_title_id.eq(null));
                title_SubscriptionsQuery = queryBuilder.build();
            }
        }
        Query<Subscription> query = title_SubscriptionsQuery.forCurrentThread();
        query.setParameter(0, fk_title_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Needs daoSession, so it works only on a DAO built with the session constructor. The
        // cached string ends with a space so a WHERE clause can be appended.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order T, T0, T1 here is what loadCurrentDeep's offsets rely on.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getTitleDao().getAllColumns());
            builder.append(" FROM SUBSCRIPTION T");
            builder.append(" LEFT JOIN PRICE T0 ON T.\"FK_PRICE_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN TITLE T1 ON T.\"FK_TITLE_ID\"=T1.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Subscription loadCurrentDeep(Cursor cursor, boolean lock) {
        Subscription entity = loadCurrent(cursor, 0, lock);
        // Price columns start right after this table's columns. Example: SUBSCRIPTION has 9
        // columns, so price starts at offset 9 and title at 9 plus the price column count.
        int offset = getAllColumns().length;

        Price price = loadCurrentOther(daoSession.getPriceDao(), cursor, offset);
        // With no joined price row nothing is set, so a later getPrice loads it from the database.
        if (price != null) {
            entity.setPrice(price);
        }
        offset += daoSession.getPriceDao().getAllColumns().length;

        Title title = loadCurrentOther(daoSession.getTitleDao(), cursor, offset);
        if (title != null) {
            entity.setTitle(title);
        }

        return entity;    
    }

    public Subscription loadDeep(Long key) {
        // Only keys of one column are supported; a null key yields null without a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound argument, not spliced into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Subscription objects. */
    public List<Subscription> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Subscription> list = new ArrayList<Subscription>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch with room reserved for count
            // rows, so each row is loaded with lock false. The finally block releases the lock if
            // a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Subscription> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed even when reading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Subscription> queryDeep(String where, String... selectionArg) {
        // The caller's text follows the SELECT directly, so it must supply the WHERE keyword
        // itself and may use the aliases T, T0 and T1.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
