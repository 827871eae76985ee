package com.brisanor.android.lcmn.events;

import com.brisanor.android.lcmn.models.database.Publication;

/**
 * Asks to delete the downloaded files of the publication.
 */
public class PublicationDeleteEvent {
    public Publication publication;

    //region Constructors

    public PublicationDeleteEvent(Publication publication) {
        this.publication = publication;
    }

    //endRegion
}
