/*
 * Maps ApplicationConfiguration objects to rows of one SQLite table through the greenDAO
 * AbstractDao base class, which calls the overridden hooks below. The Properties ordinals, the
 * column order in createTable, the bind indexes in bindValues and the cursor offsets in both
 * readEntity methods all follow one sequence: column n is bound at parameter n+1, because
 * SQLiteStatement counts from 1, and read at offset+n. Booleans are stored as INTEGER 1 or 0, and
 * dates as epoch milliseconds. A NULL in any nullable column maps to a null field and back again.
 * The key is the autoincrement _id, which is copied back into the entity after an insert.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table APPLICATION_CONFIGURATION.
 */
public class ApplicationConfigurationDao extends AbstractDao<ApplicationConfiguration, Long> {

    /**
     * Table name, matching the quoted name used in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "APPLICATION_CONFIGURATION";

    /**
     * Properties of entity ApplicationConfiguration.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag, and maps to the _id column. Each
         * ordinal here equals the cursor offset used to read that column and is one less than its
         * bind parameter.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as primitive long, so it is the one non-key column created NOT NULL. It is
         * always bound, and it is read without a null check.
         */
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        /**
         * Kept in an INTEGER column as milliseconds since the epoch, not as text.
         */
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        /**
         * Boolean columns such as this one hold 1, 0 or NULL in SQLite, so a null Boolean is kept
         * distinct from false.
         */
        public final static Property DeletedLogical = new Property(3, Boolean.class, "deletedLogical", false, "DELETED_LOGICAL");
        public final static Property FlurryKey = new Property(4, String.class, "flurryKey", false, "FLURRY_KEY");
        public final static Property GaKey = new Property(5, String.class, "gaKey", false, "GA_KEY");
        public final static Property GuestUsername = new Property(6, String.class, "guestUsername", false, "GUEST_USERNAME");
        public final static Property GuestPassword = new Property(7, String.class, "guestPassword", false, "GUEST_PASSWORD");
        public final static Property LoginActionButtonType = new Property(8, String.class, "loginActionButtonType", false, "LOGIN_ACTION_BUTTON_TYPE");
        public final static Property LoginActionButtonURL = new Property(9, String.class, "loginActionButtonURL", false, "LOGIN_ACTION_BUTTON_URL");
        public final static Property TourAtFirstLaunch = new Property(10, Boolean.class, "tourAtFirstLaunch", false, "TOUR_AT_FIRST_LAUNCH");
        public final static Property ResourcesZipPath = new Property(11, String.class, "resourcesZipPath", false, "RESOURCES_ZIP_PATH");
        public final static Property HttpReferer = new Property(12, String.class, "httpReferer", false, "HTTP_REFERER");
        public final static Property ShareEmailBody = new Property(13, String.class, "shareEmailBody", false, "SHARE_EMAIL_BODY");
        public final static Property AppStoreApplicationURL = new Property(14, String.class, "appStoreApplicationURL", false, "APP_STORE_APPLICATION_URL");
        public final static Property IsWhitelabeled = new Property(15, Boolean.class, "isWhitelabeled", false, "IS_WHITELABELED");
        public final static Property FeedbackCustomEmail = new Property(16, String.class, "feedbackCustomEmail", false, "FEEDBACK_CUSTOM_EMAIL");
        public final static Property FeedbackEnabled = new Property(17, Boolean.class, "feedbackEnabled", false, "FEEDBACK_ENABLED");
        public final static Property CoverflowEnabled = new Property(18, Boolean.class, "coverflowEnabled", false, "COVERFLOW_ENABLED");
        public final static Property CreateAccountURL = new Property(19, String.class, "createAccountURL", false, "CREATE_ACCOUNT_URL");
        public final static Property InfoXML = new Property(20, String.class, "infoXML", false, "INFO_XML");
        public final static Property LibraryBannerScript = new Property(21, String.class, "libraryBannerScript", false, "LIBRARY_BANNER_SCRIPT");
        public final static Property LoginServiceURL = new Property(22, String.class, "loginServiceURL", false, "LOGIN_SERVICE_URL");
        public final static Property MagazinePopoutBannerScript = new Property(23, String.class, "magazinePopoutBannerScript", false, "MAGAZINE_POPOUT_BANNER_SCRIPT");
        public final static Property SubscriptionIntervalsEnabled = new Property(24, Boolean.class, "subscriptionIntervalsEnabled", false, "SUBSCRIPTION_INTERVALS_ENABLED");
        /**
         * A nullable Long stored as a plain INTEGER with no conversion, unlike the Boolean and
         * Date columns.
         */
        public final static Property PianoServiceId = new Property(25, Long.class, "pianoServiceId", false, "PIANO_SERVICE_ID");
        public final static Property LoginTitle = new Property(26, String.class, "loginTitle", false, "LOGIN_TITLE");
    };

    /**
     * Builds the DAO from its table configuration alone, without a session.
     */
    public ApplicationConfigurationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also records the DaoSession this DAO belongs to, for the base class to use.
     */
    public ApplicationConfigurationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to both indexes. Calling with true on an
        // existing schema therefore succeeds and changes nothing, while calling with false a
        // second time fails on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the offsets read in readEntity.
        // Adding a column anywhere but the end shifts every later bind index and offset.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION_CONFIGURATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER," + // 2: modificationDate
                "\"DELETED_LOGICAL\" INTEGER," + // 3: deletedLogical
                "\"FLURRY_KEY\" TEXT," + // 4: flurryKey
                "\"GA_KEY\" TEXT," + // 5: gaKey
                "\"GUEST_USERNAME\" TEXT," + // 6: guestUsername
                "\"GUEST_PASSWORD\" TEXT," + // 7: guestPassword
                "\"LOGIN_ACTION_BUTTON_TYPE\" TEXT," + // 8: loginActionButtonType
                "\"LOGIN_ACTION_BUTTON_URL\" TEXT," + // 9: loginActionButtonURL
                "\"TOUR_AT_FIRST_LAUNCH\" INTEGER," + // 10: tourAtFirstLaunch
                "\"RESOURCES_ZIP_PATH\" TEXT," + // 11: resourcesZipPath
                "\"HTTP_REFERER\" TEXT," + // 12: httpReferer
                "\"SHARE_EMAIL_BODY\" TEXT," + // 13: shareEmailBody
                "\"APP_STORE_APPLICATION_URL\" TEXT," + // 14: appStoreApplicationURL
                "\"IS_WHITELABELED\" INTEGER," + // 15: isWhitelabeled
                "\"FEEDBACK_CUSTOM_EMAIL\" TEXT," + // 16: feedbackCustomEmail
                "\"FEEDBACK_ENABLED\" INTEGER," + // 17: feedbackEnabled
                "\"COVERFLOW_ENABLED\" INTEGER," + // 18: coverflowEnabled
                "\"CREATE_ACCOUNT_URL\" TEXT," + // 19: createAccountURL
                "\"INFO_XML\" TEXT," + // 20: infoXML
                "\"LIBRARY_BANNER_SCRIPT\" TEXT," + // 21: libraryBannerScript
                "\"LOGIN_SERVICE_URL\" TEXT," + // 22: loginServiceURL
                "\"MAGAZINE_POPOUT_BANNER_SCRIPT\" TEXT," + // 23: magazinePopoutBannerScript
                "\"SUBSCRIPTION_INTERVALS_ENABLED\" INTEGER," + // 24: subscriptionIntervalsEnabled
                "\"PIANO_SERVICE_ID\" INTEGER," + // 25: pianoServiceId
                "\"LOGIN_TITLE\" TEXT);"); // 26: loginTitle
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_APPLICATION_CONFIGURATION__id ON APPLICATION_CONFIGURATION" +
                " (\"_id\");");
        // Index on RECORD_ID for queries that filter on that column, such as finding the row for a
        // given record id.
        db.execSQL("CREATE INDEX " + constraint + "IDX_APPLICATION_CONFIGURATION_RECORD_ID ON APPLICATION_CONFIGURATION" +
                " (\"RECORD_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present raises an error. SQLite
        // removes the table's two indexes along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_CONFIGURATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApplicationConfiguration entity) {
        // The statement is reused from one entity to the next, and null fields below are skipped
        // rather than bound. Clearing first resets every parameter to NULL. Without it, a null
        // field would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT key.
        // updateKeyAfterInsert then writes that key back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // recordId has ordinal 1, so it goes to parameter 2. It is bound unconditionally because a
        // primitive long cannot be null.
        stmt.bindLong(2, entity.getRecordId());
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // getTime gives epoch milliseconds, the same form that readEntity turns back into a
            // Date.
            stmt.bindLong(3, modificationDate.getTime());
        }
 
        Boolean deletedLogical = entity.getDeletedLogical();
        if (deletedLogical != null) {
            // true is stored as 1 and false as 0, and null stays NULL, so all three states survive
            // a write and a read.
            stmt.bindLong(4, deletedLogical ? 1L: 0L);
        }
 
        String flurryKey = entity.getFlurryKey();
        if (flurryKey != null) {
            // A worked case of the index rule: flurryKey has ordinal 4 and is bound at parameter
            // 5.
            stmt.bindString(5, flurryKey);
        }
 
        String gaKey = entity.getGaKey();
        if (gaKey != null) {
            stmt.bindString(6, gaKey);
        }
 
        String guestUsername = entity.getGuestUsername();
        if (guestUsername != null) {
            stmt.bindString(7, guestUsername);
        }
 
        String guestPassword = entity.getGuestPassword();
        if (guestPassword != null) {
            stmt.bindString(8, guestPassword);
        }
 
        String loginActionButtonType = entity.getLoginActionButtonType();
        if (loginActionButtonType != null) {
            stmt.bindString(9, loginActionButtonType);
        }
 
        String loginActionButtonURL = entity.getLoginActionButtonURL();
        if (loginActionButtonURL != null) {
            stmt.bindString(10, loginActionButtonURL);
        }
 
        Boolean tourAtFirstLaunch = entity.getTourAtFirstLaunch();
        if (tourAtFirstLaunch != null) {
            stmt.bindLong(11, tourAtFirstLaunch ? 1L: 0L);
        }
 
        String resourcesZipPath = entity.getResourcesZipPath();
        if (resourcesZipPath != null) {
            stmt.bindString(12, resourcesZipPath);
        }
 
        String httpReferer = entity.getHttpReferer();
        if (httpReferer != null) {
            stmt.bindString(13, httpReferer);
        }
 
        String shareEmailBody = entity.getShareEmailBody();
        if (shareEmailBody != null) {
            stmt.bindString(14, shareEmailBody);
        }
 
        String appStoreApplicationURL = entity.getAppStoreApplicationURL();
        if (appStoreApplicationURL != null) {
            stmt.bindString(15, appStoreApplicationURL);
        }
 
        Boolean isWhitelabeled = entity.getIsWhitelabeled();
        if (isWhitelabeled != null) {
            stmt.bindLong(16, isWhitelabeled ? 1L: 0L);
        }
 
        String feedbackCustomEmail = entity.getFeedbackCustomEmail();
        if (feedbackCustomEmail != null) {
            stmt.bindString(17, feedbackCustomEmail);
        }
 
        Boolean feedbackEnabled = entity.getFeedbackEnabled();
        if (feedbackEnabled != null) {
            stmt.bindLong(18, feedbackEnabled ? 1L: 0L);
        }
 
        Boolean coverflowEnabled = entity.getCoverflowEnabled();
        if (coverflowEnabled != null) {
            stmt.bindLong(19, coverflowEnabled ? 1L: 0L);
        }
 
        String createAccountURL = entity.getCreateAccountURL();
        if (createAccountURL != null) {
            stmt.bindString(20, createAccountURL);
        }
 
        String infoXML = entity.getInfoXML();
        if (infoXML != null) {
            stmt.bindString(21, infoXML);
        }
 
        String libraryBannerScript = entity.getLibraryBannerScript();
        if (libraryBannerScript != null) {
            stmt.bindString(22, libraryBannerScript);
        }
 
        String loginServiceURL = entity.getLoginServiceURL();
        if (loginServiceURL != null) {
            stmt.bindString(23, loginServiceURL);
        }
 
        String magazinePopoutBannerScript = entity.getMagazinePopoutBannerScript();
        if (magazinePopoutBannerScript != null) {
            stmt.bindString(24, magazinePopoutBannerScript);
        }
 
        Boolean subscriptionIntervalsEnabled = entity.getSubscriptionIntervalsEnabled();
        if (subscriptionIntervalsEnabled != null) {
            stmt.bindLong(25, subscriptionIntervalsEnabled ? 1L: 0L);
        }
 
        Long pianoServiceId = entity.getPianoServiceId();
        if (pianoServiceId != null) {
            // The Long is bound as it is, and a null value stays NULL.
            stmt.bindLong(26, pianoServiceId);
        }
 
        String loginTitle = entity.getLoginTitle();
        if (loginTitle != null) {
            // loginTitle has ordinal 26 and is bound at parameter 27, the last of the 27 columns
            // created.
            stmt.bindString(27, loginTitle);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset. A NULL _id
        // yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApplicationConfiguration readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns that start at offset, so this entity's block can
        // sit anywhere within the cursor row. Every nullable column is tested with isNull first,
        // because getLong, getShort and getString on a NULL column would not give the null the
        // field needs.
        ApplicationConfiguration entity = new ApplicationConfiguration( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // modificationDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deletedLogical
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // flurryKey
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gaKey
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // guestUsername
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // guestPassword
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // loginActionButtonType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // loginActionButtonURL
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // tourAtFirstLaunch
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // resourcesZipPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // httpReferer
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // shareEmailBody
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // appStoreApplicationURL
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isWhitelabeled
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // feedbackCustomEmail
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // feedbackEnabled
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // coverflowEnabled
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // createAccountURL
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // infoXML
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // libraryBannerScript
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // loginServiceURL
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // magazinePopoutBannerScript
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // subscriptionIntervalsEnabled
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // pianoServiceId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // loginTitle
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApplicationConfiguration entity, int offset) {
        // Refreshes an existing entity in place from the same column layout as the other
        // readEntity. Every field is overwritten, including the id, so a NULL column clears its
        // field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check, relying on the column being NOT NULL.
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setDeletedLogical(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setFlurryKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGaKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGuestUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGuestPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLoginActionButtonType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLoginActionButtonURL(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTourAtFirstLaunch(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setResourcesZipPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHttpReferer(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setShareEmailBody(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAppStoreApplicationURL(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsWhitelabeled(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setFeedbackCustomEmail(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFeedbackEnabled(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setCoverflowEnabled(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setCreateAccountURL(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setInfoXML(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLibraryBannerScript(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLoginServiceURL(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMagazinePopoutBannerScript(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSubscriptionIntervalsEnabled(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setPianoServiceId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setLoginTitle(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ApplicationConfiguration entity, long rowId) {
        // rowId is the key SQLite assigned on insert. Storing it on the entity lets later updates
        // and deletes find the same row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ApplicationConfiguration entity) {
        // A null entity yields a null key instead of an exception. An entity whose id was never
        // set also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be updated in place.
        return true;
    }

}
