package com.brisanor.android.lcmn.models.database;

/**
 * Enumeration for the state of a {@link Publication}'s previews, known once
 * its preview archive has been downloaded and parsed.
 * 
 */
public enum PublicationPreviewsAvailability {
    // Previews have not been fetched yet.
    UNKNOWN(0),
    // Previews are stored in the database.
    AVAILABLE(1),
    // The preview archive held no previews.
    NOT_AVAILABLE(2);

    // The value held by the enumeration member
    private final int intValue;

    /**
     * Construct a PublicationPreviewsAvailability with an integer value
     * 
     * @param value
     *            The value to hold as enumeration
     */
    private PublicationPreviewsAvailability(final int value) {
        intValue = value;
    }

    /**
     * @return The corresponding integer value of the
     *         PublicationPreviewsAvailability
     */
    public Integer toInt() {
        return intValue;
    }

    /**
     * Returns the enumeration member, specified by its integer representation
     * 
     * @param value
     *            The integer representation of the enumeration member
     * @return The PublicationPreviewsAvailability member held with the value.
     *         Returns UNKNOWN by default.
     */
    public static PublicationPreviewsAvailability fromInt(final int value) {
        for (PublicationPreviewsAvailability val : values()) {
            if (val.toInt() == value) {
                return val;
            }
        }

        return UNKNOWN;
    }
}
