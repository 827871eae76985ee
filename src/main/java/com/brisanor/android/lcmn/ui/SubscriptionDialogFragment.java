/*
 * Shows the subscription state in a dialog and, when no subscription interval is active for the
 * current date, lists every subscription cleared for sale with a buy button that starts the
 * billing purchase flow. onCreateView binds the views, shows the store's banner, wires the manage
 * button, renders the state, may start a purchase at once for a product id passed in the
 * arguments, and then registers on the default EventBus. Billing update and restore events rebuild
 * the view from the store on the main thread. A successful purchase logs analytics and closes the
 * dialog as user-initiated, which posts SubscriptionCloseEvent.
 */
package com.brisanor.android.lcmn.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.cmn.ui.dialogs.BaseDialogFragment;
import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.billing.BillingStore;
import com.brisanor.android.lcmn.events.BillingPurchasesRestoredEvent;
import com.brisanor.android.lcmn.events.BillingSubscriptionsUpdatedEvent;
import com.brisanor.android.lcmn.events.SubscriptionCloseEvent;
import com.brisanor.android.lcmn.managers.LibraryAnalyticsManager;
import com.brisanor.android.lcmn.models.database.Price;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.SubscriptionInterval;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * SubscriptionDialogFragment shows the active subscription state. If there is no active subscription,
 * the subscriptions available to purchase are listed. Once a subscription is purchased, the dialog
 * dismisses itself.
 */
public class SubscriptionDialogFragment extends BaseDialogFragment
{
    /**
     * Assigned in onCreateView; while null, updateSubscriptionState returns without doing
     * anything.
     */
    private TextView subscriptionInfoText;
    /**
     * Holds one inflated row per purchasable subscription and is emptied before each rebuild.
     */
    private LinearLayout contentGroup;
    /**
     * The fragment arguments; may carry "extra_schema_subscription_id", the product to buy as soon
     * as the view is created.
     */
    private Bundle mSchemaBundle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // getDialog returns null when the fragment is not shown as a dialog, so the window
        // background is set only in the dialog case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The background is looked up by resource name and cast to Drawable only when a
            // resource was found.
            Object backgroundDrawable = ResourcesUtil.getResource(getContext(), "white_dialog_background", ResourcesUtil.Type.DRAWABLE);
            if (backgroundDrawable != null) {
                dialog.getWindow().setBackgroundDrawable((Drawable) backgroundDrawable);
            }
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.subscription_dialog_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mSchemaBundle = getArguments();

        // On layouts that are not large, the action bar is hidden and the white background goes on
        // the root view itself.
        if (!getResources().getBoolean(R.bool.is_large_layout)) {
            this.hideActionBar();
            rootView.setBackgroundResource(R.drawable.white_dialog_background);
        }

        this.contentGroup = (LinearLayout)rootView.findViewById(R.id.content_group);
        this.subscriptionInfoText = (TextView)rootView.findViewById(R.id.subscription_info_text_view);

        ImageView bannerImageView = (ImageView)rootView.findViewById(R.id.banner_image);
        Bitmap bannerImage = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).readSubscriptionBannerImage();
        // The banner takes space only when the store returns a bitmap; a null bitmap hides the
        // view and clears its image.
        if (bannerImage != null) {
            bannerImageView.setVisibility(View.VISIBLE);
        }
        else {
            bannerImageView.setVisibility(View.GONE);
        }
        bannerImageView.setImageBitmap(bannerImage);

        final BaseActionButton manageSubsButton = (BaseActionButton)rootView.findViewById(R.id.manage_subs_button);
        manageSubsButton.setStyle(BaseActionButton.Style.ACCENT);
        manageSubsButton.setText(R.string.Subscriptions_ManageButton_Title);
        manageSubsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active interval is read at click time, so a purchase made while the dialog
                // is open is taken into account.
                SubscriptionInterval activeInterval = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                        .getActiveSubscriptionIntervalForDate(new Date());
                String url = "https://play.google.com/store/account/subscriptions";

                // With an active interval the page is narrowed to that product, giving for example
                // ...subscriptions?package=<app package>&sku=<product id>; otherwise the plain
                // subscriptions page opens.
                if (activeInterval != null) {
                    url += "?package=" + getContext().getPackageName() +
                            "&sku=" + activeInterval.getSubscription().getProductIdentifier();
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // Must follow the findViewById calls above, or the guards in updateSubscriptionState
        // return early.
        updateSubscriptionState();

        // A purchase starts automatically only when nothing is active and arguments were supplied.
        if ((LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getActiveSubscriptionIntervalForDate(new Date()) == null)
                && mSchemaBundle != null) {
            List<Subscription> subscriptions = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                    .getMarketSubscriptionsClearedForSale();
            String productId = mSchemaBundle.getString("extra_schema_subscription_id", "");

            // The product id is matched case-insensitively, and only the first match launches; no
            // match launches nothing.
            for (Subscription subscription : subscriptions) {
                if (productId.equalsIgnoreCase(subscription.getProductIdentifier())) {
                    launchPurchaseFlowForSubscription(subscription);
                    break;
                }
            }
        }

        // Registered after the first render, so later billing events refresh what is already on
        // screen.
        EventBus.getDefault().register(this);

        return rootView;
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver on the main thread, which the
     * view updates need.
     */
    public final void onEventMainThread(final BillingSubscriptionsUpdatedEvent event) {
        updateSubscriptionState();
    }

    public final void onEventMainThread(final BillingPurchasesRestoredEvent event) {
        updateSubscriptionState();
    }

    protected DateFormat getDateFormat()
    {
        // A pattern from the system date-format setting is used as given; when it is empty, the
        // locale's medium date format is used.
        String raw = Settings.System.getString(getActivity().getContentResolver(), Settings.System.DATE_FORMAT);
        if(TextUtils.isEmpty(raw))
        {
            return android.text.format.DateFormat.getMediumDateFormat(getActivity().getApplicationContext());
        }
        else
        {
            return new SimpleDateFormat(raw);
        }
    }

    protected void clearSubscriptionItems()
    {
        this.contentGroup.removeAllViews();
    }

    protected void populateSupscriptionItems()
    {
        List<Subscription> subs = LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                .getMarketSubscriptionsClearedForSale();
        // A null list leaves the content group empty.
        if (subs == null)
            return;

        for (Subscription sub : subs)
        {
            populateSubscriptionItem(sub);
        }
    }

    protected void populateSubscriptionItem(final Subscription subscription)
    {
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row's root layout attributes are not applied before
        // addView.
        final View rootView = inflater.inflate(R.layout.subscription_item_layout, null);

        TextView subscriptionDateText = (TextView)rootView.findViewById(R.id.subscriptionDateText);
        subscriptionDateText.setText(getSubscriptionType(subscription));

        PriceActionButton subscriptionButton = (PriceActionButton)rootView.findViewById(R.id.subscriptionButton);
        subscriptionButton.setStyle(BaseActionButton.Style.ACCENT);
        Price price = subscription.getPrice();

        // Without a price the button shows the unavailable title and gets no click listener.
        if (price != null)
        {
            subscriptionButton.setBuyTitleWithPrice(price);
            subscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPurchaseFlowForSubscription(subscription);
                }
            });
        }
        else
        {
            subscriptionButton.setText(getResources().getString(R.string.Library_UnavailableButton_Title));
        }

        this.contentGroup.addView(rootView);
    }

    protected void updateSubscriptionState()
    {
        // Both views are checked because event handlers may call this before or without
        // onCreateView having bound them.
        if (this.subscriptionInfoText == null)
            return;

        if (contentGroup == null)
            return;

        // An active subscription removes the purchasable items. Otherwise the items are listed
        // anew under the no-subscription text.
        if (LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class).getActiveSubscriptionIntervalForDate(new Date()) != null)
        {
            clearSubscriptionItems();
            this.subscriptionInfoText.setText(getResources().getString(R.string.SubscriptionStatus_ActivePrintSubscription_Text));
        }
        else
        {
            this.subscriptionInfoText.setText(getResources().getString(R.string.SubscriptionStatus_NoActiveSubscription_Text));
            // Clearing before repopulating keeps repeated billing events from adding duplicate
            // rows.
            clearSubscriptionItems();
            populateSupscriptionItems();
        }
    }

    private String getSubscriptionType(final Subscription subscription) {
        // The row label comes from a string resource named after the type, so a type whose
        // toString is T uses the resource SubscriptionNameT; if none exists, getIdentifier gives 0
        // and getString throws.
        String subscriptionName = "SubscriptionName" + subscription.getTypeEnum().toString();
        int subscriptionNameId = getResources().getIdentifier(subscriptionName, "string", getActivity().getPackageName());
        return getResources().getString(subscriptionNameId);
    }

    private void launchPurchaseFlowForSubscription(final Subscription subscription) {
        LibraryCpgManager.getInstance().getEntity(BillingStore.class).launchPurchaseFlowForSubscription(
                subscription,
                new BillingStore.CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        // Logs the title name, the localized type label and the price before
                        // closing.
                        LibraryCpgManager.getInstance().getEntity(LibraryAnalyticsManager.class)
                                .logSubscriptionPurchase(subscription.getTitle().getName(),
                                        getSubscriptionType(subscription), subscription.getPrice());
                        // Counts as user-initiated, so close posts SubscriptionCloseEvent.
                        close(true);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    @Override
    public void close(boolean userInitiated) {
        super.close(userInitiated);

        // Only closes flagged as user-initiated notify listeners through SubscriptionCloseEvent.
        if (userInitiated) {
            EventBus.getDefault().post(new SubscriptionCloseEvent());
        }
    }
}
