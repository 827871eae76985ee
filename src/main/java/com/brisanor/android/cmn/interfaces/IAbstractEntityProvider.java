package com.brisanor.android.cmn.interfaces;

import android.content.SharedPreferences;

/**
 * Creates and caches entities (stores and managers) by class, and holds the application preferences.
 */
public interface IAbstractEntityProvider {

    <T extends IAbstractEntity> T getEntity (Class<T> entityClass);

    SharedPreferences getSharedPreferences ();

}
