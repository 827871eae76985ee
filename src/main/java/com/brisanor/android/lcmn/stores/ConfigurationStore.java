/*
 * Stores and reads the app's ApplicationConfiguration rows in the library database. It can clear
 * the table, fetch one row or insert-or-replace a row. The DAO comes from the writable session of
 * the LibraryPersistentStore entity, which is fetched on first use and then cached. A static
 * helper also reads the application's label from its resources.
 */
package com.brisanor.android.lcmn.stores;

import android.content.Context;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.ApplicationConfigurationDao;

import java.util.List;

public class ConfigurationStore extends AbstractEntity {

    private ApplicationConfigurationDao mApplicationConfigurationDao;

    public ConfigurationStore(IAbstractEntityProvider provider) {
        super(provider);
    }

    public void clean() {
        getApplicationConfigurationDao().deleteAll();
    }

    /**
     * A limit of 1 with no ordering means that, when several rows exist, which row comes back is
     * not fixed; an empty table gives null.
     */
    public ApplicationConfiguration anyApplicationConfiguration() {
        List<ApplicationConfiguration> applicationConfigurations = getApplicationConfigurationDao().queryBuilder().limit(1).build().list();
        if (applicationConfigurations != null && applicationConfigurations.size() > 0) {
            return applicationConfigurations.get(0);
        }
        return null;
    }

    public void insertOrReplace(final ApplicationConfiguration pApplicationConfiguration) {
        getApplicationConfigurationDao().insertOrReplace(pApplicationConfiguration);
    }

    /**
     * Looks up the label string through the manifest's labelRes resource id on the given Context.
     */
    public static String getApplicationName(Context pContext) {
        int stringId = pContext.getApplicationInfo().labelRes;
        return pContext.getString(stringId);
    }

    /**
     * Caching the DAO ties every call here to the one session held by LibraryPersistentStore, so
     * these reads and writes share its cache and database connection.
     */
    private ApplicationConfigurationDao getApplicationConfigurationDao() {
        if (mApplicationConfigurationDao == null) {
            mApplicationConfigurationDao = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getApplicationConfigurationDao();
        }
        return mApplicationConfigurationDao;
    }
}
