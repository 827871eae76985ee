/*
 * Stand-in for the Piano Media sign-in SDK's UserPackage (not served by any reachable registry): the
 * subscriptions of a package a user holds. The stand-in keeps no accounts, so it makes none.
 */
package eu.pianomedia.data;

import java.util.List;

public class UserPackage {
    private final List<Subscription> subscriptions;

    public UserPackage(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
