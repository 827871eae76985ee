/*
 * Checks the order in which PublicationActionConfigurator picks an action: download state first,
 * then ownership by purchase or subscription, then what is on sale. Helpers insert publications,
 * prices, subscriptions and an interval into the library's writable database session before
 * configure is called. Each case then changes one field of a publication and configures it again.
 */
package com.brisanor.android.lcmn.models;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator.PublicationAction;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.models.database.SubscriptionType;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.ve.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PublicationActionConfiguratorTest extends AppTestCase {

    /**
     * One day in milliseconds, used to place release dates and interval bounds relative to now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private DaoSession session() {
        return LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession();
    }

    private Publication publication(long recordId, boolean free, Date releaseDate) {
        Publication publication = new Publication();
        publication.setRecordId(recordId);
        publication.setIsFree(free);
        publication.setIsSandbox(false);
        publication.setClearedForSale(true);
        publication.setReleaseDate(releaseDate);
        // Inserting gives the record a row, which update() in price needs to store the price link.
        session().getPublicationDao().insert(publication);
        return publication;
    }

    private void price(Publication publication, String value) {
        Price price = new Price();
        price.setValue(value);
        session().getPriceDao().insert(price);
        publication.setPrice(price);
        publication.update();
    }

    private Subscription subscription(SubscriptionType type, boolean clearedForSale) {
        Subscription subscription = new Subscription();
        subscription.setTypeEnum(type);
        subscription.setClearedForSale(clearedForSale);
        subscription.setDeletedLogical(false);
        session().getSubscriptionDao().insert(subscription);
        return subscription;
    }

    @Test
    public void downloadStateComesFirstThenOwnershipThenWhatIsOnSale() {
        Date now = new Date();
        Publication free = publication(1, true, now);
        // Free with no download state gives the free action.
        assertEquals(PublicationAction.IS_FREE, PublicationActionConfigurator.configure(free));
        free.setDownloadStateEnum(PublicationDownloadState.DOWNLOADING);
        assertEquals(PublicationAction.DOWNLOADING_OR_UNPACKING, PublicationActionConfigurator.configure(free));
        free.setDownloadStateEnum(PublicationDownloadState.FINISHED);
        assertEquals(PublicationAction.FINISHED, PublicationActionConfigurator.configure(free));
        free.setDownloadStateEnum(PublicationDownloadState.ERROR);
        // ERROR has no action of its own: the free action comes back.
        assertEquals(PublicationAction.IS_FREE, PublicationActionConfigurator.configure(free));

        Publication priced = publication(2, false, new Date(now.getTime() - 10 * DAY));
        // Not free, cleared for sale but with no price yet, the publication is unavailable.
        assertEquals(PublicationAction.UNAVAILABLE_PRICE, PublicationActionConfigurator.configure(priced));
        price(priced, "1,99 €");
        assertEquals(PublicationAction.NO_SANDBOX_WITH_PRICE, PublicationActionConfigurator.configure(priced));
        priced.setClearedForSale(false);
        // A price is not enough once the publication is no longer cleared for sale.
        assertEquals(PublicationAction.UNAVAILABLE_PRICE, PublicationActionConfigurator.configure(priced));
        priced.setIsSandbox(true);
        // Sandbox with a price wins even though the publication is not cleared for sale.
        assertEquals(PublicationAction.IS_SANDBOX_WITH_PRICE, PublicationActionConfigurator.configure(priced));

        Publication sandbox = publication(3, false, now);
        sandbox.setIsSandbox(true);
        // Sandbox without a price has its own action.
        assertEquals(PublicationAction.IS_SANDBOX_UNAVAILABLE_PRICE, PublicationActionConfigurator.configure(sandbox));

        subscription(SubscriptionType.ONE_MONTH, true);
        Publication notForSale = publication(4, false, now);
        notForSale.setClearedForSale(false);
        // A subscription cleared for sale makes an unsold publication point to the subscriptions
        // instead of showing unavailable.
        assertEquals(PublicationAction.MARKET_SUBSCRIPTIONS_CLEAR_FOR_SALE, PublicationActionConfigurator.configure(notForSale));

        Subscription print = subscription(SubscriptionType.PRINT, false);
        SubscriptionInterval interval = new SubscriptionInterval();
        // The interval runs from 20 days ago to 5 days ago. The priced issue, released 10 days
        // ago, falls inside it, so it is downloadable through it. This holds even though the print
        // subscription is not for sale and the interval has ended.
        interval.setNotValidBefore(new Date(now.getTime() - 20 * DAY));
        interval.setNotValidAfter(new Date(now.getTime() - 5 * DAY));
        interval.setSubscription(print);
        session().getSubscriptionIntervalDao().insert(interval);
        assertEquals(PublicationAction.DOWNLOAD_VIA_SUBSCRIPTIONS, PublicationActionConfigurator.configure(priced));
        // The unsold issue was released now, after the interval ended, so the interval does not
        // cover it and its action is unchanged.
        assertEquals(PublicationAction.MARKET_SUBSCRIPTIONS_CLEAR_FOR_SALE, PublicationActionConfigurator.configure(notForSale));

        notForSale.setPurchaseTypeEnum(PurchaseType.EXTERNAL_WEB);
        // A purchase type set on the publication overrides the sale rules.
        assertEquals(PublicationAction.IS_PURCHASED, PublicationActionConfigurator.configure(notForSale));
    }
}
