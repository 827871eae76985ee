/*
 * Sets up a price button for one publication. The state picked by PublicationActionConfigurator
 * decides the button style, its title and what a tap does. A tap can post a read event, cancel or
 * start the publication's download, start a purchase through the billing store, or show an alert.
 * An accented button keeps its current style in every case, and only its text and callback change.
 */
package com.brisanor.android.lcmn.models;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.billing.BillingStore;
import com.brisanor.android.lcmn.events.PublicationReadEvent;
import com.brisanor.android.lcmn.managers.LibraryAnalyticsManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.models.database.SubscriptionType;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.brisanor.android.lcmn.ui.PriceActionButton;

import de.greenrobot.event.EventBus;

public class PublicationActionButtonConfigurator {
    /**
     * The state is read once per call, so the title and callback match the publication only as of
     * this call. They do not follow later changes until configure runs again.
     */
    public static void configure(final PriceActionButton priceActionButton, final Publication publication) {
        switch (PublicationActionConfigurator.configure(publication)) {
            case DELETING:
                // Hidden states set no text and clear the callback, so a tap does nothing and the
                // previous title stays on the button.
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.HIDDEN);
                }
                priceActionButton.tapCallback = null;
                break;
            case FINISHED:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.BLACK);
                }
                priceActionButton.setText(R.string.Library_ReadButton_Title);
                // Reading is started through the default EventBus, so whichever subscriber is
                // registered for PublicationReadEvent opens the publication.
                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        EventBus.getDefault().post(new PublicationReadEvent(publication));
                    }
                };
                break;
            case WAITING:
            case PENDING:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.HIDDEN);
                }
                priceActionButton.tapCallback = null;
                break;
            case DOWNLOADING_OR_UNPACKING:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.BLACK);
                }
                priceActionButton.setText(R.string.Library_CancelDownloadButton_Title);
                // The downloader is fetched from the publication at tap time, so cancelling
                // reaches whatever download that downloader is running then.
                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        publication.getDownloader().cancelDownload();
                    }
                };
                break;
            case IS_FREE:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.RED);
                }
                priceActionButton.setText(R.string.Library_BuyFreeButton_Title);
                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        // The purchase type is set to FREE before the download starts. The
                        // purchased case below starts the download without changing the purchase
                        // type.
                        publication.setPurchaseTypeEnum(PurchaseType.FREE);
                        publication.getDownloader().initiateDownload();
                    }
                };
                break;
            case IS_PURCHASED:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.BLACK);
                }
                priceActionButton.setText(R.string.Library_DownloadButton_Title);

                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        publication.getDownloader().initiateDownload();
                    }
                };
                break;
            case DOWNLOAD_VIA_SUBSCRIPTIONS: {
                // The active subscription interval for the publication's release date is looked up
                // once, when the button is set up. The tap then uses this stored interval even if
                // subscriptions change afterwards.
                final SubscriptionInterval interval = LibraryCpgManager.getInstance().<SubscriptionStore>getEntity(SubscriptionStore.class).getActiveSubscriptionIntervalForDate(publication.getReleaseDate());

                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.BLACK);
                }
                priceActionButton.setText(R.string.Library_DownloadButton_Title);
                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        // A print subscription marks the download as an external subscription
                        // purchase, and any other subscription type marks it as a market
                        // subscription.
                        Boolean isPrintSub = interval.getSubscription().getTypeEnum() == SubscriptionType.PRINT;
                        publication.setPurchaseTypeEnum(isPrintSub ? PurchaseType.EXTERNAL_SUBSCRIPTION : PurchaseType.MARKET_SUBSCRIPTION);
                        publication.getDownloader().initiateDownload();
                    }
                };
                break;
            }
            case IS_SANDBOX_WITH_PRICE:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.RED);
                }

                // Sandbox states only show confirmation or notice alerts built by
                // PublicationActionConfigurator, and no billing flow starts from these cases.
                priceActionButton.setBuyTitleWithPrice(publication.getPrice());

                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        PublicationActionConfigurator.sandboxPurchaseConfirmationAlertForPublication(publication).show();
                    }
                };
                break;
            case IS_SANDBOX_UNAVAILABLE_PRICE:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.RED);
                }

                priceActionButton.setText(R.string.Library_UnavailableButton_Title);
                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        PublicationActionConfigurator.priceUnavailableAlertSandboxForPublication(publication).show();
                    }
                };
                break;
            case NO_SANDBOX_WITH_PRICE: {
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.RED);
                }

                priceActionButton.setBuyTitleWithPrice(publication.getPrice());

                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        // The billing store is fetched at tap time. After a successful purchase
                        // the download starts and the purchase is logged with the product
                        // identifier, name and price. On failure nothing is done, so the button
                        // and the publication stay as they were.
                        final BillingStore billingStore = LibraryCpgManager.getInstance().getEntity(BillingStore.class);

                        // Configure callback
                        billingStore.launchPurchaseFlowForPublication(publication, new BillingStore.CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                publication.getDownloader().initiateDownload();

                                LibraryAnalyticsManager libraryAnalyticsManager = LibraryCpgManager.getInstance().getEntity(LibraryAnalyticsManager.class);
                                libraryAnalyticsManager.logIssuePurchases(publication.getProductIdentifier(), publication.getName(), publication.getPrice());
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                };
                break;
            }
            case MARKET_SUBSCRIPTIONS_CLEAR_FOR_SALE:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.BLACK);
                }

                // Both not-for-sale states show an alert built from the publication's name, not a
                // purchase.
                priceActionButton.setText(R.string.Library_SoonButton_Title);

                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        PublicationActionConfigurator.priceUnavailableSubscribeAlertNonSandboxWithPublicationTitle(publication.getName()).show();
                    }
                };
                break;
            case UNAVAILABLE_PRICE:
                if (!priceActionButton.isAccented()) {
                    priceActionButton.setStyle(BaseActionButton.Style.BLACK);
                }

                priceActionButton.setText(R.string.Library_UnavailableButton_Title);

                priceActionButton.tapCallback = new BaseActionButton.TapCallback() {
                    @Override
                    public void onTapHandler() {
                        PublicationActionConfigurator.priceUnavailableAlertNonSandboxWithPublicationTitle(publication.getName()).show();
                    }
                };
                break;
            // Any other state leaves the style, text and callback exactly as they were before this
            // call.
            default:
                break;
        }
    }
}
