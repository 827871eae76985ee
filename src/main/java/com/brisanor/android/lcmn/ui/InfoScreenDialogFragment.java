/*
 * Feeds the base info-screen dialog with the application configuration from ConfigurationStore and
 * the device identifier from Device. When no configuration exists, it reports the app as not
 * white-labeled and returns no info XML.
 */
package com.brisanor.android.lcmn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisanor.android.cmn.ui.dialogs.BaseInfoScreenDialogFragment;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.models.database.Device;
import com.brisanor.android.lcmn.stores.ConfigurationStore;

public class InfoScreenDialogFragment extends BaseInfoScreenDialogFragment
{

    /**
     * Looks the configuration up again on every call, so isWhiteLabeled and getInfoXML each fetch
     * it twice: once for the null check and once for the value.
     */
    protected ApplicationConfiguration getApplicationConfiguration()
    {
        return LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getDeviceIdentifier()
    {
        return Device.getDeviceIdentifier();
    }

    @Override
    protected boolean isApplicationConfiguration()
    {
        return getApplicationConfiguration() != null;
    }

    @Override
    protected boolean isWhiteLabeled()
    {
        return isApplicationConfiguration() ? getApplicationConfiguration().getIsWhitelabeled() : false;
    }

    @Override
    protected String getInfoXML()
    {
        return isApplicationConfiguration() ? getApplicationConfiguration().getInfoXML() : null;
    }

}
