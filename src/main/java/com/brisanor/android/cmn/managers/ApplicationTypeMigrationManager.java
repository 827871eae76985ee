/*
 * Runs a migration hook chosen by the application type saved in SharedPreferences, treating a
 * missing entry as NONE. Subclasses implement performMigration and call saveApplicationType to
 * store the new type.
 */
package com.brisanor.android.cmn.managers;

import android.content.SharedPreferences;

public abstract class ApplicationTypeMigrationManager {

    protected abstract void performMigration(ApplicationType type);
    
    public enum ApplicationType {
        NONE(0),
    	VIEWER(1),
    	LIBRARY(2),
        SINGLE(3);
        public static final String PREFS_KEY = "application_type_shared_preferences_key";
        
        private int order;
        
        ApplicationType(int order) {
            this.order = order;
        }
        
        public int toInt() {
            return this.order;
        }
        
        /**
         * Uses the value as an index into values(), which matches each constant's order number.
         * For example, 2 gives LIBRARY, while 7 or -1 gives NONE.
         */
        public static ApplicationType fromInt(int value) {
            try {
                try {
                    return ApplicationType.values()[value];
                } catch (Exception e) {
                    e.printStackTrace();
                    return ApplicationType.NONE;
                }
            } catch (Throwable t) {
                return ApplicationType.NONE;
            }
        }
        
    }
    
    private SharedPreferences mPrefs;

    public ApplicationTypeMigrationManager(SharedPreferences prefs) {
        super();        
        // Set before performMigration runs, since that overridable call happens inside this
        // constructor, before subclass fields are initialized.
        this.mPrefs = prefs;
        if (prefs.contains(ApplicationType.PREFS_KEY)) {
            performMigration(ApplicationType.fromInt(prefs.getInt(ApplicationType.PREFS_KEY, 0)));
        } else {
            performMigration(ApplicationType.NONE);
        }
    }
    
    protected void saveApplicationType(ApplicationType type) {
        // commit writes synchronously and blocks until the preference is saved.
        mPrefs.edit().putInt(ApplicationType.PREFS_KEY, type.toInt())
                .commit();
    }
}
