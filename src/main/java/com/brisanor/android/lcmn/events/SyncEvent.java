package com.brisanor.android.lcmn.events;

/**
 * Posted when a sync ends; changesCount is 0 on failure.
 */
public class SyncEvent {
    public boolean success;
    public int changesCount;

    //region Constructors

    public SyncEvent(boolean success, int changesCount) {
        this.success = success;
        this.changesCount = changesCount;
    }

    //endRegion
}
