/*
 * An empty marker object with no fields; only its type carries meaning.
 */
package com.brisanor.android.lcmn.events;

public class BillingSubscriptionsUpdatedEvent {
    //region Constructors

    public BillingSubscriptionsUpdatedEvent() {
    }

    //endRegion
}
