package com.brisanor.android.cmn.events;

/**
 * Posted when the feedback screen closes. Carries no data.
 */
public class FeedbackScreenCloseEvent {
    //region Constructors

    public FeedbackScreenCloseEvent() {
    }

    //endRegion
}
