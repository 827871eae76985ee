package com.brisanor.android.lcmn.events;

/**
 * Posted when the settings dialog closes. Carries no data.
 */
public class SettingsCloseEvent {
    //region Constructors

    public SettingsCloseEvent() {
    }

    //endRegion
}
