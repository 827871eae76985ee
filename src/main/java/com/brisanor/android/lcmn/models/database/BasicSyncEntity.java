/*
 * Base entity for records kept in sync with JSON data. updateWithJSONObject writes the record id,
 * modification date and deletion flag through setters that do nothing in this class, so only a
 * type that overrides them keeps the values. It returns whether the record should stay active.
 */
package com.brisanor.android.lcmn.models.database;

import de.greenrobot.dao.AbstractDao;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicSyncEntity {
	private Boolean fakeProperty;

	public BasicSyncEntity() {
		super();
	}

	public BasicSyncEntity(Boolean fakeProperty) {
		super();
		this.fakeProperty = fakeProperty;
	}

	public Boolean getFakeProperty() {
		return fakeProperty;
	}

	public void setFakeProperty(Boolean fakeProperty) {
		this.fakeProperty = fakeProperty;
	}
	
	public static String getSyncElementIdentifier() {
		return null;
	}
	
	public static String getSyncCollectionIdentifier() {
		return null;
	}
	
	public static AbstractDao<?,Long> getDao() {
		return null;
	}
	
	public long getRecordId() {
		return 0l;
	}
	
	public void setRecordId(long recordId) {
	}
	
	public Date getModificationDate() {
		return null;
	}
	
	public void setModificationDate(Date modificationDate) {
	}
	
	public Boolean getDeletedLogical() {
		return false;
	}
	
	public void setDeletedLogical(Boolean deletedLogical) {
	}
	
	public Boolean updateWithJSONObject(JSONObject theJsonObject, DaoSession session) throws JSONException {
		// Throws JSONException when "id" is absent, before any other field is set.
		this.setRecordId(theJsonObject.getLong("id"));
		this.setModificationDate(new Date());
		if (theJsonObject.has("modificationDate")) {
			// The JSON value is in seconds and Date takes milliseconds, so 1500 becomes 1,500,000.
			// Without this key, the current time set above stays.
			this.setModificationDate(new Date(theJsonObject.getLong("modificationDate") * 1000));
		}
		// set as active (without removing), unless specified otherwise in the json object
		this.setDeletedLogical(false);
		if (theJsonObject.has("isDeleted")) {
			this.setDeletedLogical(theJsonObject.getBoolean("isDeleted"));
		}
		// true unless the entity is marked as deleted
		return !this.getDeletedLogical();
	}
}
