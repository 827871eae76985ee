package com.brisanor.android.lcmn.models.database;

/**
 * Enumeration for all the ways a {@link Publication} or a
 * {@link SubscriptionInterval} can have been obtained. The integer values are
 * stored in the database, so they must not change.
 * 
 */
public enum PurchaseType {
    // Not purchased.
    NONE(0),
    // Free publication, downloaded without a purchase.
    FREE(1),
    // Bought in the market (Google Play) as a single issue.
    MARKET_NON_CONSUMABLE(2),
    // Covered by a subscription bought in the market.
    MARKET_SUBSCRIPTION(3),
    // Bought outside the application, reported by the login service.
    EXTERNAL_NON_CONSUMABLE(4),
    // Covered by an external (print) subscription.
    EXTERNAL_SUBSCRIPTION(5),
    // Bought in the Samsung store as a single issue.
    SAMSUNG_NON_CONSUMABLE(6),
    // Sold on the web; the content server decides access.
    EXTERNAL_WEB(7);

    // The value held by the enumeration member
    private final int intValue;

    /**
     * Construct a PurchaseType with an integer value
     * 
     * @param value
     *            The value to hold as enumeration
     */
    private PurchaseType(final int value) {
        intValue = value;
    }

    /**
     * @return The corresponding integer value of the PurchaseType
     */
    public Integer toInt() {
        return intValue;
    }

    /**
     * Returns the enumeration member, specified by its integer representation
     * 
     * @param value
     *            The integer representation of the enumeration member
     * @return The PurchaseType member held with the value. Returns NONE by
     *         default.
     */
    public static PurchaseType fromInt(final int value) {
        for (PurchaseType val : values()) {
            if (val.toInt() == value) {
                return val;
            }
        }

        return NONE;
    }
}
