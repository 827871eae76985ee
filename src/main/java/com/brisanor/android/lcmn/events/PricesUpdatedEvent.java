package com.brisanor.android.lcmn.events;

/**
 * Posted when store prices were written to the database. Carries no data.
 */
public class PricesUpdatedEvent {
    //region Constructors

    public PricesUpdatedEvent() {
    }

    //endRegion
}
