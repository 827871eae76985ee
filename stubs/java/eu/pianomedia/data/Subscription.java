/*
 * Stand-in for the Piano Media sign-in SDK's Subscription (not served by any reachable registry): a
 * subscription's first and last day as "yyyy-MM-dd". The stand-in keeps no accounts, so it makes none.
 */
package eu.pianomedia.data;

public class Subscription {
    private final String startDate;
    private final String endDate;

    public Subscription(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
