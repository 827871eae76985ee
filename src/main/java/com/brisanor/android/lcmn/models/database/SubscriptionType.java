package com.brisanor.android.lcmn.models.database;

/**
 * Enumeration for the kinds of {@link Subscription}. The market subscription
 * periods have consecutive values from ONE_WEEK to ONE_YEAR, so a range query
 * between those two selects every market subscription.
 * 
 */
public enum SubscriptionType {
    // Subscription to the printed edition, granted by the login service.
    PRINT(0),
    // Market subscription renewed every week.
    ONE_WEEK(1),
    // Market subscription renewed every month.
    ONE_MONTH(2),
    // Market subscription renewed every three months.
    THREE_MONTHS(3),
    // Market subscription renewed every six months.
    SIX_MONTHS(4),
    // Market subscription renewed every year.
    ONE_YEAR(5);

    // The value held by the enumeration member
    private final int intValue;

    /**
     * Construct a SubscriptionType with an integer value
     * 
     * @param value
     *            The value to hold as enumeration
     */
    private SubscriptionType(final int value) {
        intValue = value;
    }

    /**
     * @return The corresponding integer value of the SubscriptionType
     */
    public Integer toInt() {
        return intValue;
    }

    /**
     * Returns the enumeration member, specified by its integer representation
     * 
     * @param value
     *            The integer representation of the enumeration member
     * @return The SubscriptionType member held with the value. Returns PRINT
     *         for null or an unknown value.
     */
    public static SubscriptionType fromInt(final Integer value) {
        if (value != null) {
            for (SubscriptionType val : values()) {
                if (val.toInt().intValue() == value.intValue()) {
                    return val;
                }
            }
        }

        return PRINT;
    }

    /**
     * Returns the enumeration member named by the string sent by the server,
     * compared with the member names ignoring case (for example "one_month").
     * 
     * @param value
     *            The name of the enumeration member
     * @return The SubscriptionType member with that name. Returns PRINT for
     *         null or an unknown name.
     */
    public static SubscriptionType fromString(final String value) {
        if (value != null) {
            for (SubscriptionType val : values()) {
                if (val.name().equalsIgnoreCase(value)) {
                    return val;
                }
            }
        }

        return PRINT;
    }
}
