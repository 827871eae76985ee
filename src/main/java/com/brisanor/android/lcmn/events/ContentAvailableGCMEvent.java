package com.brisanor.android.lcmn.events;

import android.content.Context;

/**
 * A content-available push; receivers sync with the given context.
 */
public class ContentAvailableGCMEvent {
    public Context context;

    //region Constructors

    public ContentAvailableGCMEvent(Context context) {
        this.context = context;
    }

    //endRegion
}
