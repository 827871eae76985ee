package com.brisanor.android.lcmn.events;

/**
 * Posted when the billing store has restored the purchases. Carries no data.
 */
public class BillingPurchasesRestoredEvent {
    //region Constructors

    public BillingPurchasesRestoredEvent() {
    }

    //endRegion
}
