/*
 * After the base downloader reports a successful download, saves the publication in
 * DownloadedPublicationStore through insertOrReplaceDownloadedPublication. Cancellation is left
 * entirely to the base class.
 */
package com.brisanor.android.ve.models;

import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.stores.DownloadedPublicationStore;

public class ViewerPublicationDownloader extends PublicationDownloader {

    /*========================================================
    Initializers
     ========================================================*/

    public ViewerPublicationDownloader(Publication publication) {
        super(publication);
    }

    /*========================================================
    Implementation
     ========================================================*/

    //region PublicationDownloader

    @Override
    protected void downloadFinishedSuccessfully() {
        // The base completion handling runs before the publication is recorded in the store.
        super.downloadFinishedSuccessfully();

        // Save downloaded publication with new download item.
        DownloadedPublicationStore downloadedPublicationRepository = ViewerCpgManager.getInstance().getEntity(DownloadedPublicationStore.class);
        downloadedPublicationRepository.insertOrReplaceDownloadedPublication(this.getPublication());
    }

    @Override
    public void cancelDownload() {
        // Cancellation adds nothing to the base behaviour.
        super.cancelDownload();
    }

    //endregion
}
