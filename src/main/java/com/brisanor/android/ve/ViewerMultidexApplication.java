/*
 * Application subclass that runs the MultiDexApplication setup first, then passes itself to
 * ViewerCpgManager's shared instance in onCreate.
 */
package com.brisanor.android.ve;

import androidx.multidex.MultiDexApplication;

import com.brisanor.android.ve.managers.ViewerCpgManager;

@SuppressWarnings("WeakerAccess")
public class ViewerMultidexApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ViewerCpgManager.getInstance().onCreate(this);
    }
}
