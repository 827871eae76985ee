/*
 * Holds one row of the TAG table as a sync entity: the id, record id, modification date and
 * deleted flag come from the superclass contract, and the localization key, name and order are its
 * own. TagDao turns rows into these objects and back. updateWithJSONObject applies the JSON of a
 * server change on top of the current values. getDao reaches the DAO through the library's
 * persistent store.
 */
package com.brisanor.android.lcmn.models.database;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table TAG.
 */
public class Tag extends BasicSyncEntity {

    /**
     * Local row key. It is null until the row is inserted, and then TagDao.updateKeyAfterInsert
     * writes the SQLite row id here.
     */
    private Long id;
    /**
     * Primitive long, so it reads 0 until it is set. The RECORD_ID column is NOT NULL and is
     * always bound.
     */
    private long recordId;
    private Date modificationDate;
    /**
     * Null, true and false are each kept apart: null is stored as SQL NULL and not as false.
     */
    private Boolean deletedLogical;
    private String localizationKey;
    private String name;
    private Integer order;

    public Tag() {
    }

    public Tag(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the column order that TagDao.readEntity reads them in.
     */
    public Tag(Long id, long recordId, Date modificationDate, Boolean deletedLogical, String localizationKey, String name, Integer order) {
        this.id = id;
        this.recordId = recordId;
        this.modificationDate = modificationDate;
        this.deletedLogical = deletedLogical;
        this.localizationKey = localizationKey;
        this.name = name;
        this.order = order;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getRecordId() {
        return recordId;
    }

    @Override
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    @Override
    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public Boolean getDeletedLogical() {
        return deletedLogical;
    }

    @Override
    public void setDeletedLogical(Boolean deletedLogical) {
        this.deletedLogical = deletedLogical;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }

    public void setLocalizationKey(String localizationKey) {
        this.localizationKey = localizationKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Each call gets the DAO of the store's readable session.
     */
    public static TagDao getDao() {
        return LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getReadableSession().getTagDao();
    }

    /**
     * Tags arrive inside publication changes. "name" is required; "localizationKey" and "order"
     * are optional.
     */
    @Override
    public Boolean updateWithJSONObject(JSONObject jSON, DaoSession session) throws JSONException {
        // The superclass decides whether this change applies. On false, none of this class's
        // fields are touched and false goes back to the caller.
        if (!super.updateWithJSONObject(jSON, session))
            return false;
        // getString throws JSONException when "name" is absent, so the method ends without
        // returning.
        this.name = jSON.getString("name");
        // An absent key keeps the previous value. It does not clear it.
        if (jSON.has("localizationKey")) {
            this.localizationKey = jSON.getString("localizationKey");
        }
        if (jSON.has("order")) {
            // getInt takes numbers and numeric strings and truncates, so 3.7 becomes 3. Any other
            // value throws JSONException.
            this.order = jSON.getInt("order");
        }
        return true;
    }

}
