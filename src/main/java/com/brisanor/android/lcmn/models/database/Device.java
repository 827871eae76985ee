/*
 * Holds one row of the DEVICE table as a BasicSyncEntity: the shared sync fields plus a sandbox
 * flag, read and written by DeviceDao. It also supplies a per-installation identifier kept in
 * shared preferences. After the parent class has accepted a JSON object, it fills isSandbox from
 * that object.
 */
package com.brisanor.android.lcmn.models.database;

import android.content.SharedPreferences;

import com.brisanor.android.lcmn.LibraryCpgManager;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table DEVICE.
 */
public class Device extends BasicSyncEntity {

    /**
     * id is the row key and is null on an object made with the no-argument constructor until
     * DeviceDao inserts it; recordId is a primitive because its column is NOT NULL.
     */
    private Long id;
    private long recordId;
    private Date modificationDate;
    private Boolean deletedLogical;
    private Boolean isSandbox;

    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    public Device(Long id, long recordId, Date modificationDate, Boolean deletedLogical, Boolean isSandbox) {
        this.id = id;
        this.recordId = recordId;
        this.modificationDate = modificationDate;
        this.deletedLogical = deletedLogical;
        this.isSandbox = isSandbox;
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

    public Boolean getIsSandbox() {
        return isSandbox;
    }

    public void setIsSandbox(Boolean isSandbox) {
        this.isSandbox = isSandbox;
    }

    /**
     * Preference key under which the identifier is stored; changing it makes each installation
     * create and keep a new identifier on the next call.
     */
    private static final String DEVICE_IDENTIFIER_KEY = "device_identifier_key";

    /**
     * Identifier of this installation, made once and kept in the application preferences.
     */
    public static String getDeviceIdentifier() {
        SharedPreferences sharedPreferences = LibraryCpgManager.getInstance().getSharedPreferences();
        String deviceIdentifier = sharedPreferences.getString(DEVICE_IDENTIFIER_KEY, null);
        // A random UUID is made only when no value is stored yet; apply() writes it back, so later
        // calls return the same string.
        if (deviceIdentifier == null) {
            deviceIdentifier = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(DEVICE_IDENTIFIER_KEY, deviceIdentifier).apply();
        }
        return deviceIdentifier;
    }

    @Override
    public Boolean updateWithJSONObject(JSONObject jSON, DaoSession session) throws JSONException {
        // When the parent update rejects the JSON, isSandbox is left unchanged and false is
        // returned; otherwise getBoolean throws JSONException if "isSandbox" is missing or cannot
        // be read as a boolean.
        if (!super.updateWithJSONObject(jSON, session))
            return false;
        this.isSandbox = jSON.getBoolean("isSandbox");
        return true;
    }

    public static String getSyncElementIdentifier(){
        return "device";
    }

}
