package com.brisanor.android.lcmn.events;

/**
 * Posted when the billing store's setup has finished, successfully or not.
 */
public class BillingStoreFinishedInitialisatoinEvent {
    public boolean setupSuccessful;

    //region Constructors

    public BillingStoreFinishedInitialisatoinEvent(boolean setupSuccessful) {
        this.setupSuccessful = setupSuccessful;
    }

    //endRegion
}
