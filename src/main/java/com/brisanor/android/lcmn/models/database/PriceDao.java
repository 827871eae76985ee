/*
 * Maps Price objects to the PRICE table for greenDAO and adds deep loading, which reads a price
 * together with its Publication and Subscription in one joined query. The basic part keeps the
 * same ordinal order across Properties, CREATE TABLE, bindValues and readEntity. attachEntity
 * hands every loaded or inserted Price this DAO's session, so its relations can resolve. The deep
 * part builds one cached SELECT with LEFT JOINs, and loadCurrentDeep reads the joined row at
 * increasing column offsets. loadDeep, loadAllDeepFromCursor and queryDeep run that SELECT for one
 * key, a ready cursor or a free WHERE clause.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "PRICE".
*/
public class PriceDao extends AbstractDao<Price, Long> {

    public static final String TABLENAME = "PRICE";

    /**
     * Properties of entity Price.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property IsDirty = new Property(2, Boolean.class, "isDirty", false, "IS_DIRTY");
        public final static Property Fk_publication_id = new Property(3, Long.class, "fk_publication_id", false, "FK_PUBLICATION_ID");
        public final static Property Fk_subscription_id = new Property(4, Long.class, "fk_subscription_id", false, "FK_SUBSCRIPTION_ID");
    };

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * all read it, so a DAO built with the one-argument constructor cannot resolve relations or
     * deep-load.
     */
    private DaoSession daoSession;

    public PriceDao(DaoConfig config) {
        super(config);
    }
    
    public PriceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VALUE\" TEXT," + // 1: value
                "\"IS_DIRTY\" INTEGER," + // 2: isDirty
                "\"FK_PUBLICATION_ID\" INTEGER," + // 3: fk_publication_id
                "\"FK_SUBSCRIPTION_ID\" INTEGER);"); // 4: fk_subscription_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PRICE__id ON PRICE" +
                " (\"_id\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Price entity) {
        // The statement can be reused, and null fields skip their bind, so clearing keeps a
        // previous entity's values out of the slots that should be NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        Boolean isDirty = entity.getIsDirty();
        if (isDirty != null) {
            stmt.bindLong(3, isDirty ? 1L: 0L);
        }
 
        Long fk_publication_id = entity.getFk_publication_id();
        if (fk_publication_id != null) {
            stmt.bindLong(4, fk_publication_id);
        }
 
        Long fk_subscription_id = entity.getFk_subscription_id();
        if (fk_subscription_id != null) {
            stmt.bindLong(5, fk_subscription_id);
        }
    }

    @Override
    protected void attachEntity(Price entity) {
        super.attachEntity(entity);
        // Runs when greenDAO loads or inserts a Price, giving it the session needed by
        // getPublication, getSubscription and the delete, update and refresh shortcuts.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Price readEntity(Cursor cursor, int offset) {
        Price entity = new Price( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isDirty
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fk_publication_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // fk_subscription_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Price entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsDirty(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setFk_publication_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFk_subscription_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Price entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Price entity) {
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
    
    /**
     * Built on first use and then reused for every deep query, since the column lists of the three
     * DAOs are fixed.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This order fixes the offsets used in loadCurrentDeep: first all PRICE columns under
            // alias T, then PUBLICATION under T0, then SUBSCRIPTION under T1.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPublicationDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getSubscriptionDao().getAllColumns());
            builder.append(" FROM PRICE T");
            // LEFT JOIN keeps prices whose foreign key is null or matches no row, with those join
            // columns returned as NULL; the trailing space below lets callers append a WHERE
            // clause directly.
            builder.append(" LEFT JOIN PUBLICATION T0 ON T.\"FK_PUBLICATION_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN SUBSCRIPTION T1 ON T.\"FK_SUBSCRIPTION_ID\"=T1.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Price loadCurrentDeep(Cursor cursor, boolean lock) {
        // PRICE has five columns, so the publication's columns start at offset 5; if
        // PublicationDao had P columns, the subscription's would start at 5 + P.
        Price entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Publication publication = loadCurrentOther(daoSession.getPublicationDao(), cursor, offset);
        // The setters also record the resolved keys, so when the join matched, later getters
        // return these objects without another query.
        entity.setPublication(publication);
        offset += daoSession.getPublicationDao().getAllColumns().length;

        Subscription subscription = loadCurrentOther(daoSession.getSubscriptionDao(), cursor, offset);
        entity.setSubscription(subscription);

        return entity;    
    }

    public Price loadDeep(Long key) {
        // Deep loading supports only a single-column primary key; a null key returns null without
        // querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on the primary key with a ? placeholder, which the key's string
        // form fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null, and more than one row is treated as an error; lock is true
            // because this loads a single entity outside any batch lock.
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
    
    /** Reads all available rows from the given cursor and returns a list of new Price objects. */
    public List<Price> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Price> list = new ArrayList<Price>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries;
            // loadCurrentDeep then runs with lock false because the lock is already held.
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
    
    protected List<Price> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Price> queryDeep(String where, String... selectionArg) {
        // where is appended right after the SELECT, so it must start with WHERE or another clause
        // and name columns through T, T0 and T1, as in queryDeep with WHERE
        // T."FK_PUBLICATION_ID"=? and argument "7".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
