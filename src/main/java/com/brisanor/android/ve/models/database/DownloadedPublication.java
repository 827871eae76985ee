/*
 * Keeps one downloaded publication as a plain entity with no session link. updateFromPublication
 * copies the stored fields over from a library Publication, leaving the id in place.
 * deleteStorredFiles removes that publication's folder on disk in the background and reports its
 * start and end to a listener.
 */
package com.brisanor.android.ve.models.database;

import android.os.AsyncTask;

import com.brisanor.android.lcmn.models.database.Publication;

import java.io.File;
import java.util.Date;

/**
 * Entity mapped to table DOWNLOADED_PUBLICATION. One row per publication downloaded in the
 * viewer; it outlives the library's publication rows.
 */
public class DownloadedPublication {

    /**
     * Local row key, null until the row is inserted.
     */
    private Long id;
    /**
     * Server record id shared with the library's Publication. deleteStorredFiles uses it to find
     * the storage folder.
     */
    private long recordId;
    private String name;
    private String productIdentifier;
    private Integer purchaseType;
    private Integer previewsAvailability;
    private Long sizeInBytes;
    private Float downloadedVersion;
    private Date downloadDate;
    private Date lastReadDate;

    public DownloadedPublication() {
    }

    public DownloadedPublication(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the column order of the table.
     */
    public DownloadedPublication(Long id, long recordId, String name, String productIdentifier, Integer purchaseType, Integer previewsAvailability, Long sizeInBytes, Float downloadedVersion, Date downloadDate, Date lastReadDate) {
        this.id = id;
        this.recordId = recordId;
        this.name = name;
        this.productIdentifier = productIdentifier;
        this.purchaseType = purchaseType;
        this.previewsAvailability = previewsAvailability;
        this.sizeInBytes = sizeInBytes;
        this.downloadedVersion = downloadedVersion;
        this.downloadDate = downloadDate;
        this.lastReadDate = lastReadDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Integer purchaseType) {
        this.purchaseType = purchaseType;
    }

    public Integer getPreviewsAvailability() {
        return previewsAvailability;
    }

    public void setPreviewsAvailability(Integer previewsAvailability) {
        this.previewsAvailability = previewsAvailability;
    }

    public Long getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(Long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public Float getDownloadedVersion() {
        return downloadedVersion;
    }

    public void setDownloadedVersion(Float downloadedVersion) {
        this.downloadedVersion = downloadedVersion;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public Date getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    /**
     * Copies every stored field from the publication. The id stays, so an existing row is
     * updated rather than duplicated.
     */
    public void updateFromPublication(Publication publication) {
        // The id is not copied, so saving afterwards updates this row, not the publication's own
        // row.
        this.recordId = publication.getRecordId();
        this.name = publication.getName();
        this.productIdentifier = publication.getProductIdentifier();
        this.purchaseType = publication.getPurchaseType();
        this.previewsAvailability = publication.getPreviewsAvailability();
        this.sizeInBytes = publication.getSizeInBytes();
        this.downloadedVersion = publication.getDownloadedVersion();
        this.downloadDate = publication.getDownloadDate();
        // The dates are copied as references; a later change to the publication's Date object also
        // shows here.
        this.lastReadDate = publication.getLastReadDate();
    }

    /**
     * Deletes, on a background thread, the folder that the library's Publication with the same
     * record id keeps its files in. onEnd runs on the main thread.
     */
    public void deleteStorredFiles(final Publication.DeleteStoredFilesListener listener) {
        if (listener != null) {
            // onStart runs on the caller's thread, before the background task is started.
            listener.onStart();
        }

        // The folder is resolved now, so the background thread works with the record id as it is
        // at call time, even if the field changes later.
        final File storageRootFolder = Publication.getStorageRootFolderForRecordId(this.recordId);
        // AsyncTask.execute must be called from the main thread; the task runs on AsyncTask's
        // shared executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. The task has no result, so it returns null.
                Publication.deleteRecursively(storageRootFolder);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so the listener can touch views there.
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }.execute();
    }

}
