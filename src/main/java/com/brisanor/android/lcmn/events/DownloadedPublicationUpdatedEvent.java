package com.brisanor.android.lcmn.events;

import com.brisanor.android.lcmn.models.database.Publication;

/**
 * Posted when sync finds a newer version of a finished download.
 */
public class DownloadedPublicationUpdatedEvent {
    public Publication publication;

    //region Constructors

    public DownloadedPublicationUpdatedEvent(Publication publication) {
        this.publication = publication;
    }

    //endRegion
}
