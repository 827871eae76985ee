package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.models.database.DeviceDao;

import java.util.List;

/**
 * Store for the device row that sync delivers. Its DAO comes from the library database session
 * owned by LibraryPersistentStore.
 */
public class DeviceStore extends AbstractEntity {

    private DeviceDao mDeviceDao;

    public DeviceStore(IAbstractEntityProvider provider) {
        super(provider);
    }

    public void clean() {
        getDeviceDao().deleteAll();
    }

    /**
     * Returns null until a sync has stored a device.
     */
    public Device anyDevice() {
        List<Device> devices = getDeviceDao().queryBuilder().limit(1).build().list();
        if (devices != null && devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    private DeviceDao getDeviceDao() {
        if (mDeviceDao == null) {
            mDeviceDao = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getDeviceDao();
        }
        return mDeviceDao;
    }
}
