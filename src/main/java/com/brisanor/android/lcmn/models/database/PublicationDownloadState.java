package com.brisanor.android.lcmn.models.database;

/**
 * Enumeration for all the possible states between a publication's download
 * state. Each publication will have one of these tied to it to indicate the
 * state of its file on disk.
 * 
 */
public enum PublicationDownloadState {
    // No file available for the publication on disk.
    NONE(0),
    // File is waiting to be downloaded.
    WAITING(1),
    // File is currently downloading.
    DOWNLOADING(2),
    // File is currently unpacking after its download is completed.
    UNPACKING(3),
    // The download/unpacking was canceled.
    CANCELED(4),
    // The download failed.
    ERROR(5),
    // The file resources are currently being deleted.
    DELETING(6),
    // The download is pending.
    PENDING(7),
    // File is downloaded to disk
    FINISHED(100);

    // The value held by the enumeration member
    private final int intValue;

    /**
     * Construct a PublicationDownloadState with an integer value
     * 
     * @param value
     *            The value to hold as enumeration
     */
    private PublicationDownloadState(final int value) {
        // Values are not contiguous, since FINISHED is 100, so ordinal() cannot stand in for
        // toInt().
        intValue = value;
    }

    /**
     * @return The corresponding integer value of the
     *         PublicationDownloadingState
     */
    public Integer toInt() {
        return intValue;
    }

    /**
     * Returns the enumeration member, specified by its integer representation
     * 
     * @param value
     *            The integer representation of the enumeration member
     * @return The PublicationDownloadState member held with the value. Returns
     *         NONE by default.
     */
    public static PublicationDownloadState fromInt(final int value) {
        for (PublicationDownloadState val : values()) {
            // toInt() returns an Integer, and comparing it with an int unboxes it, so values
            // compare numerically rather than by reference.
            if (val.toInt() == value) {
                return val;
            }
        }

        // An unmatched value, such as 8 or 99, falls back to NONE instead of throwing.
        return NONE;
    }
}
