/*
 * Maps Publication entities to rows of the PUBLICATION table through greenDAO, using one column
 * order shared by the table schema, the Properties list, bindValues and both readEntity methods.
 * Writes go from an entity through bindValues into a statement whose 1-based slots follow that
 * order. Reads go from a cursor at a given offset back through readEntity, with Booleans stored as
 * 0/1 and Dates as millisecond longs. The deep-loading methods join PRICE and TITLE on the two
 * foreign-key columns and fill the related objects from one cursor row. Only the constructor that
 * takes a DaoSession stores the session that attachEntity and those deep methods read.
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
 * DAO for table "PUBLICATION".
*/
public class PublicationDao extends AbstractDao<Publication, Long> {

    /**
     * The same table name that the CREATE, DROP and deep SELECT statements spell out.
     */
    public static final String TABLENAME = "PUBLICATION";

    /**
     * Properties of entity Publication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position relative to the entity's cursor
         * offset, so these ordinals must match the column order in createTable and the indexes
         * readEntity uses; only Id is flagged as primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared with primitive long, like the two foreign keys, which matches their NOT NULL
         * columns and the unconditional binds and reads for them.
         */
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property DeletedLogical = new Property(3, Boolean.class, "deletedLogical", false, "DELETED_LOGICAL");
        public final static Property CoverImageURL = new Property(4, String.class, "coverImageURL", false, "COVER_IMAGE_URL");
        public final static Property CurrentReadingPage = new Property(5, Integer.class, "currentReadingPage", false, "CURRENT_READING_PAGE");
        public final static Property DownloadState = new Property(6, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property DownloadedVersion = new Property(7, Float.class, "downloadedVersion", false, "DOWNLOADED_VERSION");
        public final static Property FileFormatVersion = new Property(8, Float.class, "fileFormatVersion", false, "FILE_FORMAT_VERSION");
        public final static Property Version = new Property(9, Float.class, "version", false, "VERSION");
        public final static Property IsFree = new Property(10, Boolean.class, "isFree", false, "IS_FREE");
        public final static Property IsSandbox = new Property(11, Boolean.class, "isSandbox", false, "IS_SANDBOX");
        public final static Property LibraryZIPURL = new Property(12, String.class, "libraryZIPURL", false, "LIBRARY_ZIPURL");
        public final static Property Name = new Property(13, String.class, "name", false, "NAME");
        public final static Property Origin = new Property(14, Integer.class, "origin", false, "ORIGIN");
        public final static Property PreviewsAvailability = new Property(15, Integer.class, "previewsAvailability", false, "PREVIEWS_AVAILABILITY");
        public final static Property ProductIdentifier = new Property(16, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property PurchaseType = new Property(17, Integer.class, "purchaseType", false, "PURCHASE_TYPE");
        public final static Property ReleaseDate = new Property(18, Date.class, "releaseDate", false, "RELEASE_DATE");
        public final static Property SampleURL = new Property(19, String.class, "sampleURL", false, "SAMPLE_URL");
        public final static Property SizeInBytes = new Property(20, Long.class, "sizeInBytes", false, "SIZE_IN_BYTES");
        public final static Property CoverAspectRatio = new Property(21, Double.class, "coverAspectRatio", false, "COVER_ASPECT_RATIO");
        public final static Property ClearedForSale = new Property(22, Boolean.class, "clearedForSale", false, "CLEARED_FOR_SALE");
        public final static Property LastReadDate = new Property(23, Date.class, "lastReadDate", false, "LAST_READ_DATE");
        public final static Property DownloadDate = new Property(24, Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        /**
         * Foreign-key columns, read back at offsets 25 and 26 and used as the join conditions in
         * getSelectDeep.
         */
        public final static Property Fk_price_id = new Property(25, long.class, "fk_price_id", false, "FK_PRICE_ID");
        public final static Property Fk_title_id = new Property(26, long.class, "fk_title_id", false, "FK_TITLE_ID");
    };

    /**
     * Stays null when the single-argument constructor is used; attachEntity hands it to each
     * attached entity, and the deep queries ask it for the Price and Title DAOs.
     */
    private DaoSession daoSession;

    /**
     * Built once by _queryTitle_Publications and then reused, with only its parameter value
     * changing per call.
     */
    private Query<Publication> title_PublicationsQuery;

    public PublicationDao(DaoConfig config) {
        super(config);
    }
    
    public PublicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the same prefix goes on the table and both index statements,
        // so running this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER," + // 2: modificationDate
                "\"DELETED_LOGICAL\" INTEGER," + // 3: deletedLogical
                "\"COVER_IMAGE_URL\" TEXT," + // 4: coverImageURL
                "\"CURRENT_READING_PAGE\" INTEGER," + // 5: currentReadingPage
                "\"DOWNLOAD_STATE\" INTEGER," + // 6: downloadState
                "\"DOWNLOADED_VERSION\" REAL," + // 7: downloadedVersion
                "\"FILE_FORMAT_VERSION\" REAL," + // 8: fileFormatVersion
                "\"VERSION\" REAL," + // 9: version
                "\"IS_FREE\" INTEGER," + // 10: isFree
                "\"IS_SANDBOX\" INTEGER," + // 11: isSandbox
                "\"LIBRARY_ZIPURL\" TEXT," + // 12: libraryZIPURL
                "\"NAME\" TEXT," + // 13: name
                "\"ORIGIN\" INTEGER," + // 14: origin
                "\"PREVIEWS_AVAILABILITY\" INTEGER," + // 15: previewsAvailability
                "\"PRODUCT_IDENTIFIER\" TEXT," + // 16: productIdentifier
                "\"PURCHASE_TYPE\" INTEGER," + // 17: purchaseType
                "\"RELEASE_DATE\" INTEGER," + // 18: releaseDate
                "\"SAMPLE_URL\" TEXT," + // 19: sampleURL
                "\"SIZE_IN_BYTES\" INTEGER," + // 20: sizeInBytes
                "\"COVER_ASPECT_RATIO\" REAL," + // 21: coverAspectRatio
                "\"CLEARED_FOR_SALE\" INTEGER," + // 22: clearedForSale
                "\"LAST_READ_DATE\" INTEGER," + // 23: lastReadDate
                "\"DOWNLOAD_DATE\" INTEGER," + // 24: downloadDate
                "\"FK_PRICE_ID\" INTEGER NOT NULL ," + // 25: fk_price_id
                "\"FK_TITLE_ID\" INTEGER NOT NULL );"); // 26: fk_title_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION__id ON PUBLICATION" +
                " (\"_id\");");
        // A lookup index on RECORD_ID, alongside the one on the primary-key column.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_RECORD_ID ON PUBLICATION" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is dropped explicitly, because SQLite removes a table's indexes along
        // with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUBLICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Publication entity) {
        // The statement is reused, so clearing it first matters: any nullable field left unbound
        // below is then written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Slot 1 is the key; leaving it unbound when id is null lets the AUTOINCREMENT column
        // assign one on insert, which updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Binding slots are 1-based, so each field goes to its Property ordinal plus one; recordId
        // is ordinal 1 and slot 2.
        stmt.bindLong(2, entity.getRecordId());
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Dates are stored as epoch milliseconds: a Date whose getTime() is 1000 becomes the
            // INTEGER 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(3, modificationDate.getTime());
        }
 
        Boolean deletedLogical = entity.getDeletedLogical();
        if (deletedLogical != null) {
            // Booleans are written as 1 or 0 and read back as true for any nonzero stored value.
            stmt.bindLong(4, deletedLogical ? 1L: 0L);
        }
 
        String coverImageURL = entity.getCoverImageURL();
        if (coverImageURL != null) {
            stmt.bindString(5, coverImageURL);
        }
 
        Integer currentReadingPage = entity.getCurrentReadingPage();
        if (currentReadingPage != null) {
            stmt.bindLong(6, currentReadingPage);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(7, downloadState);
        }
 
        Float downloadedVersion = entity.getDownloadedVersion();
        if (downloadedVersion != null) {
            // Float values are widened to double for binding into the REAL column and narrowed
            // again with getFloat when read.
            stmt.bindDouble(8, downloadedVersion);
        }
 
        Float fileFormatVersion = entity.getFileFormatVersion();
        if (fileFormatVersion != null) {
            stmt.bindDouble(9, fileFormatVersion);
        }
 
        Float version = entity.getVersion();
        if (version != null) {
            stmt.bindDouble(10, version);
        }
 
        Boolean isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindLong(11, isFree ? 1L: 0L);
        }
 
        Boolean isSandbox = entity.getIsSandbox();
        if (isSandbox != null) {
            stmt.bindLong(12, isSandbox ? 1L: 0L);
        }
 
        String libraryZIPURL = entity.getLibraryZIPURL();
        if (libraryZIPURL != null) {
            stmt.bindString(13, libraryZIPURL);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
 
        Integer origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindLong(15, origin);
        }
 
        Integer previewsAvailability = entity.getPreviewsAvailability();
        if (previewsAvailability != null) {
            stmt.bindLong(16, previewsAvailability);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(17, productIdentifier);
        }
 
        Integer purchaseType = entity.getPurchaseType();
        if (purchaseType != null) {
            stmt.bindLong(18, purchaseType);
        }
 
        java.util.Date releaseDate = entity.getReleaseDate();
        if (releaseDate != null) {
            stmt.bindLong(19, releaseDate.getTime());
        }
 
        String sampleURL = entity.getSampleURL();
        if (sampleURL != null) {
            stmt.bindString(20, sampleURL);
        }
 
        Long sizeInBytes = entity.getSizeInBytes();
        if (sizeInBytes != null) {
            stmt.bindLong(21, sizeInBytes);
        }
 
        Double coverAspectRatio = entity.getCoverAspectRatio();
        if (coverAspectRatio != null) {
            stmt.bindDouble(22, coverAspectRatio);
        }
 
        Boolean clearedForSale = entity.getClearedForSale();
        if (clearedForSale != null) {
            stmt.bindLong(23, clearedForSale ? 1L: 0L);
        }
 
        java.util.Date lastReadDate = entity.getLastReadDate();
        if (lastReadDate != null) {
            stmt.bindLong(24, lastReadDate.getTime());
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(25, downloadDate.getTime());
        }
        // Both foreign keys are primitives bound without a null check, so every row carries them;
        // slots 26 and 27 hold ordinals 25 and 26.
        stmt.bindLong(26, entity.getFk_price_id());
        stmt.bindLong(27, entity.getFk_title_id());
    }

    @Override
    protected void attachEntity(Publication entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so each entity loaded or saved through this DAO gets the
        // session it needs to resolve its related objects.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this entity's slice of the cursor holds the key; a NULL key gives null
        // rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Publication readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work on a cursor whose columns for this entity start
        // partway through a row, as in loadCurrentDeep. Each nullable column is checked with
        // isNull first, because the primitive getters cannot return null.
        Publication entity = new Publication( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // modificationDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deletedLogical
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverImageURL
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // currentReadingPage
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // downloadState
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // downloadedVersion
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // fileFormatVersion
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // version
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isFree
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isSandbox
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // libraryZIPURL
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // name
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // origin
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // previewsAvailability
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // productIdentifier
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // purchaseType
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // releaseDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sampleURL
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // sizeInBytes
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // coverAspectRatio
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // clearedForSale
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // lastReadDate
            cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)), // downloadDate
            cursor.getLong(offset + 25), // fk_price_id
            cursor.getLong(offset + 26) // fk_title_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Publication entity, int offset) {
        // Fills an existing instance in place, with the same column order and null handling as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDeletedLogical(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCoverImageURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentReadingPage(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDownloadState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDownloadedVersion(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setFileFormatVersion(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setVersion(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setIsFree(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsSandbox(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLibraryZIPURL(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOrigin(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPreviewsAvailability(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setProductIdentifier(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPurchaseType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setReleaseDate(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setSampleURL(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSizeInBytes(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setCoverAspectRatio(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setClearedForSale(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setLastReadDate(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setDownloadDate(cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)));
        entity.setFk_price_id(cursor.getLong(offset + 25));
        entity.setFk_title_id(cursor.getLong(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Publication entity, long rowId) {
        // The row id SQLite assigned on insert becomes the entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Publication entity) {
        // A null entity yields a null key instead of an exception, and an entity not yet inserted
        // also yields null through its unset id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that rows of this table may be updated in place.
        return true;
    }
    
    /** Internal query for the publications belonging to a title, by its id. */
    public List<Publication> _queryTitle_Publications(long fk_title_id) {
        // The lock makes the check and the build one step, so only one thread builds the shared
        // query, and later calls reuse it without rebuilding the WHERE clause.
        synchronized (this) {
            if (title_PublicationsQuery == null) {
                QueryBuilder<Publication> queryBuilder = queryBuilder();
                // The null is a placeholder that gives the condition a bound parameter at index 0;
                // the real title id is set on each call below.
                queryBuilder.where(Properties.Fk_title_id.eq(null));
                title_PublicationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter does not disturb the same query in use on another thread.
        Query<Publication> query = title_PublicationsQuery.forCurrentThread();
        query.setParameter(0, fk_title_id);
        // Returns every publication whose FK_TITLE_ID equals the given id, or an empty list when
        // none match.
        return query.list();
    }

    /**
     * Cached SQL prefix shared by loadDeep and queryDeep, built on first use.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are listed in the order Publication, Price, Title, which is the order
            // loadCurrentDeep reads them back; the aliases T, T0 and T1 keep identically named
            // columns such as "_id" apart.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getTitleDao().getAllColumns());
            builder.append(" FROM PUBLICATION T");
            // LEFT JOIN keeps a publication row even when no price or title row matches its
            // foreign key; the joined columns then come back NULL.
            builder.append(" LEFT JOIN PRICE T0 ON T.\"FK_PRICE_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN TITLE T1 ON T.\"FK_TITLE_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Publication loadCurrentDeep(Cursor cursor, boolean lock) {
        // The publication occupies the first columns of the row, so it is read at offset 0; lock
        // is passed on to the base loader.
        Publication entity = loadCurrent(cursor, 0, lock);
        // The price columns begin right after this entity's own; with the 27 columns of the table
        // created above, offset is 27 here.
        int offset = getAllColumns().length;

        // A null result leaves the entity's price as it was.
        Price price = loadCurrentOther(daoSession.getPriceDao(), cursor, offset);
        if (price != null) {
            entity.setPrice(price);
        }
        // Moves past the price columns; with 27 publication columns and, say, 4 price columns, the
        // title columns start at index 31.
        offset += daoSession.getPriceDao().getAllColumns().length;

        Title title = loadCurrentOther(daoSession.getTitleDao(), cursor, offset);
        if (title != null) {
            entity.setTitle(title);
        }

        return entity;    
    }

    public Publication loadDeep(Long key) {
        // The WHERE clause built below binds a single key value, so the DAO must have exactly one
        // primary-key column.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's primary-key column, which the key's
        // string form fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row for one key is reported as an error rather
            // than picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when the exception above is thrown.
            cursor.close();
        }
    }
    
    
    public List<Publication> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count; an empty cursor skips the loop and returns an empty
        // list.
        int count = cursor.getCount();
        List<Publication> list = new ArrayList<Publication>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once around the whole loop, with room reserved for
            // count entries, which is why each row is loaded with lock set to false.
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
                    // Unlocking in finally keeps a failure on one row from leaving the scope
                    // locked.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Takes ownership of the cursor and closes it even if loading throws.
     */
    protected List<Publication> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Publication> queryDeep(String where, String... selectionArg) {
        // The where text is appended as-is after the joined SELECT, so it must begin with a
        // keyword such as WHERE and may refer to the aliases T, T0 and T1; selectionArg fills its
        // ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
