package com.brisanor.android.lcmn.events;

/**
 * Posted when the subscription dialog closes. Carries no data.
 */
public class SubscriptionCloseEvent {
    //region Constructors

    public SubscriptionCloseEvent() {
    }

    //endRegion
}
