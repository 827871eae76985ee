/*
 * Maps a publication to exactly one PublicationAction by testing conditions in a fixed order and
 * returning at the first match, and builds the informational alerts shown for sandbox and
 * price-unavailable cases. configure reads the publication's download state, flags and price. It
 * also asks the SubscriptionStore held by the LibraryCpgManager singleton about subscription
 * coverage and market subscriptions, so that singleton must be set before the first call. The
 * alert builders all go through makeAlert on the current activity.
 */
package com.brisanor.android.lcmn.models;

import android.app.Activity;
import android.app.AlertDialog;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

/**
 * Decides what the user may do with a publication: the download state comes first, then the
 * entitlement (free, purchased, covered by a subscription), then what is on sale.
 */
public class PublicationActionConfigurator {

    public enum PublicationAction {
        DELETING,
        FINISHED,
        WAITING,
        PENDING,
        DOWNLOADING_OR_UNPACKING,
        IS_FREE,
        IS_PURCHASED,
        DOWNLOAD_VIA_SUBSCRIPTIONS,
        IS_SANDBOX_WITH_PRICE,
        IS_SANDBOX_UNAVAILABLE_PRICE,
        NO_SANDBOX_WITH_PRICE,
        MARKET_SUBSCRIPTIONS_CLEAR_FOR_SALE,
        UNAVAILABLE_PRICE
    }

    /**
     * Because the download state is checked first, a free publication that is downloading yields
     * DOWNLOADING_OR_UNPACKING, not IS_FREE; the state enum must not be null, since a switch on a
     * null enum throws a NullPointerException.
     */
    public static PublicationAction configure(Publication publication) {
        PublicationDownloadState state = publication.getDownloadStateEnum();
        switch (state) {
            case DELETING:
                return PublicationAction.DELETING;
            case FINISHED:
                return PublicationAction.FINISHED;
            case WAITING:
                return PublicationAction.WAITING;
            case PENDING:
                return PublicationAction.PENDING;
            case DOWNLOADING:
            case UNPACKING:
                return PublicationAction.DOWNLOADING_OR_UNPACKING;
            default:
                // NONE, CANCELED and ERROR fall through to the entitlement decision.
                break;
        }

        // Boolean.TRUE.equals treats a null flag as false, so an unset isFree never counts as
        // free.
        if (Boolean.TRUE.equals(publication.getIsFree())) {
            return PublicationAction.IS_FREE;
        }

        // Any recorded way of obtaining the publication counts as owning it.
        PurchaseType purchaseType = publication.getPurchaseTypeEnum();
        if (purchaseType != PurchaseType.NONE) {
            return PublicationAction.IS_PURCHASED;
        }

        // An interval covers the publication only when it is active on the release date and still
        // belongs to a subscription.
        if (publication.getReleaseDate() != null) {
            // Asks the store anew on every call; a publication without a release date skips
            // subscription coverage entirely.
            SubscriptionInterval interval = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getActiveSubscriptionIntervalForDate(publication.getReleaseDate());
            if (interval != null && interval.getSubscription() != null) {
                return PublicationAction.DOWNLOAD_VIA_SUBSCRIPTIONS;
            }
        }

        // Computed once after all entitlement checks so that the sandbox branch and the sale
        // branch use the same answer.
        boolean hasPrice = hasPrice(publication);

        // Sandbox is decided before clearedForSale, so a sandbox publication with a price that is
        // not cleared for sale still gives IS_SANDBOX_WITH_PRICE.
        if (Boolean.TRUE.equals(publication.getIsSandbox())) {
            return hasPrice ? PublicationAction.IS_SANDBOX_WITH_PRICE : PublicationAction.IS_SANDBOX_UNAVAILABLE_PRICE;
        }

        // A price alone is not enough: a non-sandbox publication priced at 2.99 whose
        // clearedForSale is null or false goes on to the subscription check.
        if (hasPrice && Boolean.TRUE.equals(publication.getClearedForSale())) {
            return PublicationAction.NO_SANDBOX_WITH_PRICE;
        }

        // Without a purchasable price, any market subscription cleared for sale is offered
        // instead; a count of 0 falls through to UNAVAILABLE_PRICE.
        if (LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getCountOfMarketSubscriptionsClearedForSale() > 0) {
            return PublicationAction.MARKET_SUBSCRIPTIONS_CLEAR_FOR_SALE;
        }

        return PublicationAction.UNAVAILABLE_PRICE;
    }

    /**
     * A price counts only once the store has given it a value.
     */
    private static boolean hasPrice(Publication publication) {
        Price price = publication.getPrice();
        // Each test guards the next, so a missing price, a price with a null value and a
        // zero-length value all count as no price.
        return price != null && price.getValue() != null && price.getValue().length() > 0;
    }

    //region Alerts

    /**
     * No billing flow starts from a sandbox state; the alert only shows the price.
     */
    public static AlertDialog sandboxPurchaseConfirmationAlertForPublication(Publication publication) {
        Activity activity = ApplicationManager.getInstance().getCurrentActivity();
        // The hasPrice check keeps a missing price or null value from being dereferenced while
        // building the message body.
        String price = hasPrice(publication) ? publication.getPrice().getValue() : "";
        return makeAlert(activity,
                activity.getString(R.string.Library_SandboxPurchaseAlert_Title),
                activity.getString(R.string.Library_SandboxPurchaseAlert_Body, publication.getName(), price));
    }

    public static AlertDialog priceUnavailableAlertSandboxForPublication(Publication publication) {
        Activity activity = ApplicationManager.getInstance().getCurrentActivity();
        return makeAlert(activity,
                activity.getString(R.string.Library_SandboxPurchaseAlert_Title),
                activity.getString(R.string.Library_SandboxPriceUnavailableAlert_Body, publication.getName()));
    }

    /**
     * The title fills both the dialog title and the body's format argument.
     */
    public static AlertDialog priceUnavailableSubscribeAlertNonSandboxWithPublicationTitle(String title) {
        Activity activity = ApplicationManager.getInstance().getCurrentActivity();
        return makeAlert(activity,
                title,
                activity.getString(R.string.Library_PriceUnavailableSubscribeAlert_Body, title));
    }

    public static AlertDialog priceUnavailableAlertNonSandboxWithPublicationTitle(String title) {
        Activity activity = ApplicationManager.getInstance().getCurrentActivity();
        return makeAlert(activity,
                title,
                activity.getString(R.string.Library_PriceUnavailableAlert_Body, title));
    }

    private static AlertDialog makeAlert(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener leaves the button only dismissing the dialog; setCancelable(true) also
        // lets the back key close it.
        builder.setPositiveButton(R.string.Global_Alert_OKButton_Title, null);
        builder.setCancelable(true);
        // Returned without being shown; callers must call show() themselves.
        return builder.create();
    }

    //endregion
}
