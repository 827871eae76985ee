package com.brisanor.android.lcmn.models.database;

/**
 * Enumeration for all the possible values for {@link Publication} origin
 * states.
 * 
 */
public enum PublicationOrigin {
    // Unknown Origin.
    UNKNOWN(0),
    // This publication was downloaded from the content server
    CONTENT_SERVER(1),
    // This publication is a preview for the publisher
    PUBLISHER_PREVIEW(2);

    // The value held by the enumeration member
    private final int intValue;

    /**
     * Construct a {@link PublicationOrigin} with an integer value
     * 
     * @param value
     *            The value to hold as enumeration
     */
    private PublicationOrigin(final int value) {
        // Lookups go through these values, not ordinal(), so changing one changes how stored codes
        // map back.
        intValue = value;
    }

    /**
     * @return The corresponding integer value the {@link PublicationOrigin}
     */
    public Integer toInt() {
        return intValue;
    }

    /**
     * Returns the enumeration member, specified by its integer representation
     * 
     * @param value
     *            The integer representation of the enumeration member
     * @return The {@link PublicationOrigin} member held with the value.
     *         Returns {@link #UNKNOWN} if the {@code value} is not found.
     */
    public static PublicationOrigin fromInt(final int value) {
        for (PublicationOrigin val : values()) {
            // The Integer from toInt() is unboxed against the int, so this is a numeric
            // comparison.
            if (val.toInt() == value) {
                return val;
            }
        }

        // An unmatched value, such as 3, maps to UNKNOWN rather than throwing.
        return UNKNOWN;
    }
}
