package com.brisanor.android.lcmn.events;

/**
 * Posted when the preview dialog closes. Carries no data.
 */
public class PreviewCloseEvent {
    //region Constructors

    public PreviewCloseEvent() {
    }

    //endRegion
}
