package com.brisanor.android.lcmn.events;

import com.brisanor.android.lcmn.models.database.Publication;

/**
 * Asks to show the previews of the publication.
 */
public class PublicationPreviewEvent {
    public Publication publication;

    //region Constructors

    public PublicationPreviewEvent(Publication publication) {
        this.publication = publication;
    }

    //endRegion
}
