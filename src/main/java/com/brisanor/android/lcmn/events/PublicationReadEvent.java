package com.brisanor.android.lcmn.events;

import com.brisanor.android.lcmn.models.database.Publication;

/**
 * Asks to open the publication in the reader.
 */
public class PublicationReadEvent {
    public Publication publication;

    //region Constructors

    public PublicationReadEvent(Publication publication) {
        this.publication = publication;
    }

    //endRegion
}
