/*
 * Maps PublicationTag entities to rows of the PUBLICATION_TAG table, a link table that holds one
 * publication id and one tag id per row. Properties fixes each column's ordinal. That ordinal is
 * the cursor offset read by readKey and readEntity, and bindValues uses ordinal plus one as its
 * SQLite parameter index. Entities read or inserted through this DAO get its session in
 * attachEntity, which is what lets their own delete, update and refresh calls work.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PUBLICATION_TAG".
*/
public class PublicationTagDao extends AbstractDao<PublicationTag, Long> {

    public static final String TABLENAME = "PUBLICATION_TAG";

    /**
     * Properties of entity PublicationTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must keep the column order used in createTable; changing one without the
         * others would read and bind values into the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fk_publication_id = new Property(1, Long.class, "fk_publication_id", false, "FK_PUBLICATION_ID");
        public final static Property Fk_tag_id = new Property(2, Long.class, "fk_tag_id", false, "FK_TAG_ID");
    };

    private DaoSession daoSession;

    public PublicationTagDao(DaoConfig config) {
        super(config);
    }
    
    public PublicationTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, both the table statement and the index statement skip creation
        // when the object already exists, so a repeated call does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLICATION_TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FK_PUBLICATION_ID\" INTEGER," + // 1: fk_publication_id
                "\"FK_TAG_ID\" INTEGER);"); // 2: fk_tag_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_TAG__id ON PUBLICATION_TAG" +
                " (\"_id\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUBLICATION_TAG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationTag entity) {
        // Clearing first matters because a statement can be reused: a null field skips its bind,
        // and only a cleared parameter is then written as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long fk_publication_id = entity.getFk_publication_id();
        if (fk_publication_id != null) {
            stmt.bindLong(2, fk_publication_id);
        }
 
        Long fk_tag_id = entity.getFk_tag_id();
        if (fk_tag_id != null) {
            stmt.bindLong(3, fk_tag_id);
        }
    }

    @Override
    protected void attachEntity(PublicationTag entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session; a DAO built with the one-argument constructor
        // leaves daoSession null, and the entity's delete, update and refresh then throw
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
    public PublicationTag readEntity(Cursor cursor, int offset) {
        PublicationTag entity = new PublicationTag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // fk_publication_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // fk_tag_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationTag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFk_publication_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFk_tag_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationTag entity, long rowId) {
        // Copies the SQLite row id into the entity so a newly inserted tag link carries its
        // generated key, for example 42 after the insert that created row 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationTag entity) {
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
