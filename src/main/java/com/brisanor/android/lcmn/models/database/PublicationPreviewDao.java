/*
 * Reads and writes PublicationPreview objects in the PUBLICATION_PREVIEW table by extending
 * greenDAO's AbstractDao. bindValues turns an entity into statement parameters and readEntity
 * turns a cursor row back into one, both using the same column order. Every entity the DAO hands
 * out is attached to the shared DaoSession, which is what lets a preview resolve its publication.
 * _queryPublication_Previews serves Publication.getPreviews, and the deep-load methods fetch a
 * preview together with its publication in one joined query.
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
 * DAO for table "PUBLICATION_PREVIEW".
*/
public class PublicationPreviewDao extends AbstractDao<PublicationPreview, Long> {

    public static final String TABLENAME = "PUBLICATION_PREVIEW";

    /**
     * Properties of entity PublicationPreview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal of each Property matches the column position in createTable and readEntity;
         * bindValues uses that position plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Order = new Property(1, Integer.class, "order", false, "ORDER");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Image = new Property(4, byte[].class, "image", false, "IMAGE");
        public final static Property Fk_publication_id = new Property(5, long.class, "fk_publication_id", false, "FK_PUBLICATION_ID");
    };

    /**
     * Kept so entities can be attached to it and the publication DAO can be reached for joins.
     */
    private DaoSession daoSession;

    /**
     * Built once and reused; each call binds its own publication key.
     */
    private Query<PublicationPreview> publication_PreviewsQuery;

    public PublicationPreviewDao(DaoConfig config) {
        super(config);
    }
    
    public PublicationPreviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statements do nothing when the table or index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLICATION_PREVIEW\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORDER\" INTEGER," + // 1: order
                "\"TITLE\" TEXT," + // 2: title
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"IMAGE\" BLOB," + // 4: image
                "\"FK_PUBLICATION_ID\" INTEGER NOT NULL );"); // 5: fk_publication_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PREVIEW__id ON PUBLICATION_PREVIEW" +
                " (\"_id\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUBLICATION_PREVIEW\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPreview entity) {
        // Clearing first matters because null fields are skipped below; without it, values bound
        // for an earlier entity would be reused.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so on insert SQLite's AUTOINCREMENT assigns the key.
            stmt.bindLong(1, id);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(2, order);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        byte[] image = entity.getImage();
        if (image != null) {
            stmt.bindBlob(5, image);
        }
        // Always bound because the column is NOT NULL; an unset key is written as 0.
        stmt.bindLong(6, entity.getFk_publication_id());
    }

    @Override
    protected void attachEntity(PublicationPreview entity) {
        super.attachEntity(entity);
        // Attaching the session lets the entity resolve getPublication and use delete, update and
        // refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, which is nonzero in joined
        // queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublicationPreview readEntity(Cursor cursor, int offset) {
        PublicationPreview entity = new PublicationPreview( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // order
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // image
            cursor.getLong(offset + 5) // fk_publication_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationPreview entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setFk_publication_id(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationPreview entity, long rowId) {
        // The new row id is copied back into the entity, so it has its key right after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationPreview entity) {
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
    
    /** Internal query to resolve the "previews" to-many relationship of Publication. */
    public List<PublicationPreview> _queryPublication_Previews(long fk_publication_id) {
        synchronized (this) {
            if (publication_PreviewsQuery == null) {
                QueryBuilder<PublicationPreview> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real key is bound below for each call.
                queryBuilder.where(Properties.Fk_publication_id.eq(null));
                // ORDER is quoted because it is an SQL keyword; previews come back in ascending
                // ORDER.
                queryBuilder.orderRaw("T.'ORDER' ASC");
                publication_PreviewsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy for this thread, so setting the parameter does not disturb
        // another thread using the same query.
        Query<PublicationPreview> query = publication_PreviewsQuery.forCurrentThread();
        query.setParameter(0, fk_publication_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Preview columns (alias T) come first, followed by all publication columns (alias
            // T0); loadCurrentDeep relies on this order.
            SqlUtils.appendColumns(builder, "T0", daoSession.getPublicationDao().getAllColumns());
            builder.append(" FROM PUBLICATION_PREVIEW T");
            // LEFT JOIN keeps a preview even when no publication row matches; the publication
            // columns are then null.
            builder.append(" LEFT JOIN PUBLICATION T0 ON T.\"FK_PUBLICATION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PublicationPreview loadCurrentDeep(Cursor cursor, boolean lock) {
        PublicationPreview entity = loadCurrent(cursor, 0, lock);
        // Publication columns start right after the preview's, at offset 6 for the six preview
        // columns.
        int offset = getAllColumns().length;

        Publication publication = loadCurrentOther(daoSession.getPublicationDao(), cursor, offset);
        if (publication != null) {
            // Set only when a publication row was found; otherwise the foreign key keeps the value
            // read from the row.
            entity.setPublication(publication);
        }

        return entity;    
    }

    public PublicationPreview loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds a "column=?" condition for the primary key, which is bound to key as a string.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row for a primary key is treated as an error rather than picking
                // one.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PublicationPreview objects. */
    public List<PublicationPreview> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PublicationPreview> list = new ArrayList<PublicationPreview>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch, and room is reserved for
                // count entries.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false because the scope is already locked above.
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
    
    protected List<PublicationPreview> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PublicationPreview> queryDeep(String where, String... selectionArg) {
        // where is appended right after the joined SELECT, so it must begin with WHERE or another
        // clause and use ? for each selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
