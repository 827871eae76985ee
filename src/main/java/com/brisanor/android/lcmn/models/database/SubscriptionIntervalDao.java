/*
 * Reads and writes SubscriptionInterval rows in the SUBSCRIPTION_INTERVAL table and resolves their
 * link to Subscription. Plain loads map the six columns by the ordinals in Properties, with dates
 * kept as epoch milliseconds. Deep loads join the SUBSCRIPTION table, so an interval and its
 * subscription come from one cursor row. The to-many query that Subscription uses to list its
 * intervals is built once, cached and reused per thread. Both the deep select and that query rely
 * on the DaoSession given to the two-argument constructor.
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
import java.util.List;

/** 
 * DAO for table "SUBSCRIPTION_INTERVAL".
*/
public class SubscriptionIntervalDao extends AbstractDao<SubscriptionInterval, Long> {

    public static final String TABLENAME = "SUBSCRIPTION_INTERVAL";

    /**
     * Properties of entity SubscriptionInterval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NotValidBefore = new Property(1, java.util.Date.class, "notValidBefore", false, "NOT_VALID_BEFORE");
        public final static Property NotValidAfter = new Property(2, java.util.Date.class, "notValidAfter", false, "NOT_VALID_AFTER");
        public final static Property PurchaseType = new Property(3, Integer.class, "purchaseType", false, "PURCHASE_TYPE");
        public final static Property BillingTransactionIdentifier = new Property(4, String.class, "billingTransactionIdentifier", false, "BILLING_TRANSACTION_IDENTIFIER");
        /**
         * The primitive long type mirrors the NOT NULL column, and readEntity reads it without a
         * null check.
         */
        public final static Property Fk_subscription_id = new Property(5, long.class, "fk_subscription_id", false, "FK_SUBSCRIPTION_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on first use in _querySubscription_Intervals and kept for the life of this DAO.
     */
    private Query<SubscriptionInterval> subscription_IntervalsQuery;

    public SubscriptionIntervalDao(DaoConfig config) {
        super(config);
    }
    
    public SubscriptionIntervalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are INTEGER columns holding Date.getTime() milliseconds, which bindValues writes
        // and readEntity turns back into Date objects.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION_INTERVAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOT_VALID_BEFORE\" INTEGER," + // 1: notValidBefore
                "\"NOT_VALID_AFTER\" INTEGER," + // 2: notValidAfter
                "\"PURCHASE_TYPE\" INTEGER," + // 3: purchaseType
                "\"BILLING_TRANSACTION_IDENTIFIER\" TEXT," + // 4: billingTransactionIdentifier
                "\"FK_SUBSCRIPTION_ID\" INTEGER NOT NULL );"); // 5: fk_subscription_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SUBSCRIPTION_INTERVAL__id ON SUBSCRIPTION_INTERVAL" +
                " (\"_id\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPTION_INTERVAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SubscriptionInterval entity) {
        // Unbound parameters become NULL only after clearing, so a null date, purchase type or
        // identifier does not keep a value that was bound for an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date notValidBefore = entity.getNotValidBefore();
        if (notValidBefore != null) {
            // For example, a start 1000 ms after the epoch is stored as 1000.
            stmt.bindLong(2, notValidBefore.getTime());
        }
 
        java.util.Date notValidAfter = entity.getNotValidAfter();
        if (notValidAfter != null) {
            stmt.bindLong(3, notValidAfter.getTime());
        }
 
        Integer purchaseType = entity.getPurchaseType();
        if (purchaseType != null) {
            stmt.bindLong(4, purchaseType);
        }
 
        String billingTransactionIdentifier = entity.getBillingTransactionIdentifier();
        if (billingTransactionIdentifier != null) {
            stmt.bindString(5, billingTransactionIdentifier);
        }
        // Always bound, unlike the nullable columns, because the field is primitive and the column
        // is NOT NULL.
        stmt.bindLong(6, entity.getFk_subscription_id());
    }

    @Override
    protected void attachEntity(SubscriptionInterval entity) {
        super.attachEntity(entity);
        // Needed so intervals loaded here can resolve getSubscription and use their own delete,
        // update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SubscriptionInterval readEntity(Cursor cursor, int offset) {
        SubscriptionInterval entity = new SubscriptionInterval( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // notValidBefore
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // notValidAfter
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // purchaseType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // billingTransactionIdentifier
            cursor.getLong(offset + 5) // fk_subscription_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SubscriptionInterval entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotValidBefore(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setNotValidAfter(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setPurchaseType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBillingTransactionIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFk_subscription_id(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SubscriptionInterval entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SubscriptionInterval entity) {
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
    
    /** Internal query to resolve the "intervals" to-many relationship of Subscription. */
    public List<SubscriptionInterval> _querySubscription_Intervals(long fk_subscription_id) {
        synchronized (this) {
            // The lock lets only one thread build the shared query; eq(null) only reserves
            // parameter 0, which setParameter fills on each call.
            if (subscription_IntervalsQuery == null) {
                QueryBuilder<SubscriptionInterval> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Fk_subscription_id.eq(null));
                subscription_IntervalsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter does not race with other threads using the cached query.
        Query<SubscriptionInterval> query = subscription_IntervalsQuery.forCurrentThread();
        query.setParameter(0, fk_subscription_id);
        // Subscription.addSubscriptionInterval adds to the cached list, and greenDAO answers an
        // empty result with an immutable list, so the result is copied.
        return new ArrayList<SubscriptionInterval>(query.list());
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Built once and cached: interval columns under alias T, then subscription columns
            // under T0, with a LEFT JOIN so an interval without a matching subscription still
            // yields a row. The trailing space lets callers append a WHERE clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getSubscriptionDao().getAllColumns());
            builder.append(" FROM SUBSCRIPTION_INTERVAL T");
            builder.append(" LEFT JOIN SUBSCRIPTION T0 ON T.\"FK_SUBSCRIPTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected SubscriptionInterval loadCurrentDeep(Cursor cursor, boolean lock) {
        SubscriptionInterval entity = loadCurrent(cursor, 0, lock);
        // Subscription columns start right after this entity's columns, so with six interval
        // columns the subscription is read from cursor index 6 onward.
        int offset = getAllColumns().length;

        Subscription subscription = loadCurrentOther(daoSession.getSubscriptionDao(), cursor, offset);
        // With the LEFT JOIN a missing subscription gives null here; setSubscription would throw
        // on null, so it is skipped and the relation resolves lazily later.
        if (subscription != null) {
            entity.setSubscription(subscription);
        }

        return entity;    
    }

    public SubscriptionInterval loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bind argument for the single placeholder produced for the primary
        // key column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load is not inside a locked identity scope, unlike
            // the loop in loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new SubscriptionInterval objects. */
    public List<SubscriptionInterval> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<SubscriptionInterval> list = new ArrayList<SubscriptionInterval>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and room for count entries is
            // reserved, so each loadCurrentDeep call passes lock false; finally releases the lock
            // even if a row fails.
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
    
    protected List<SubscriptionInterval> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor whether or not reading succeeds.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SubscriptionInterval> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the join, so it must begin with its own keyword and
        // name columns with the T or T0 alias, for example WHERE T."PURCHASE_TYPE"=? with one
        // selection argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
