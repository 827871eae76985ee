/*
 * Stand-in for Samsung's IAP helper library v2 (not served by any reachable registry). Answers unpaid:
 * the store has no items, the inbox of bought items is empty, and a payment ends cancelled (or with an
 * error for an unknown item). Only tests in this package can fill items and inbox. Results arrive on
 * the main thread.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

public class SamsungIapHelper {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ITEM_NOT_FOUND = -1002;
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;

    /** Item type that selects items of every type in getItemList. */
    public static final String ITEM_TYPE_ALL = "10";

    /** Items on sale. Empty; only tests in this package add to it. */
    static final List<ItemVo> items = new ArrayList<>();
    /** Items the account has bought. Empty; only tests in this package add to it. */
    static final List<InboxVo> inbox = new ArrayList<>();

    private final Handler mainHandler;

    private SamsungIapHelper(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static SamsungIapHelper getInstance(Context context, int mode) {
        return new SamsungIapHelper(context);
    }

    /**
     * There is no payment screen: an item already in the inbox ends "already purchased", any other
     * known item ends cancelled by the user.
     */
    public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog,
                             final OnPaymentListener listener) {
        final ErrorVo error;
        if (findItem(itemId) == null)
            error = new ErrorVo(IAP_ERROR_ITEM_NOT_FOUND, "Item " + itemId + " not found");
        else if (findInbox(itemId) != null)
            error = new ErrorVo(IAP_ERROR_ALREADY_PURCHASED, "Item " + itemId + " already purchased");
        else
            error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment cancelled");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(error, (PurchaseVo) null);
            }
        });
    }

    /**
     * Bought items from startNum to endNum (counted from 1) among those bought between startDate and
     * endDate ("yyyyMMdd", both included).
     */
    public void getItemInboxList(String itemGroupId, int startNum, int endNum, String startDate, String endDate,
                                 final OnGetInboxListener listener) {
        List<InboxVo> inDates = new ArrayList<>();
        for (InboxVo item : inbox) {
            // purchase dates read "yyyy.MM.dd HH:mm:ss"
            String day = item.getPurchaseDate().replace(".", "").substring(0, 8);
            if (day.compareTo(startDate) >= 0 && day.compareTo(endDate) <= 0)
                inDates.add(item);
        }
        final ArrayList<InboxVo> found = new ArrayList<>(range(inDates, startNum, endNum));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetItemInbox(new ErrorVo(IAP_ERROR_NONE, ""), found);
            }
        });
    }

    /** Items from startNum to endNum (counted from 1) of the given type, or of all types for ITEM_TYPE_ALL. */
    public void getItemList(String itemGroupId, int startNum, int endNum, String itemType, int mode,
                            final OnGetItemListener listener) {
        List<ItemVo> ofType = new ArrayList<>();
        for (ItemVo item : items) {
            if (ITEM_TYPE_ALL.equals(itemType) || item.getType().equals(itemType))
                ofType.add(item);
        }
        final ArrayList<ItemVo> found = new ArrayList<>(range(ofType, startNum, endNum));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetItem(new ErrorVo(IAP_ERROR_NONE, ""), found);
            }
        });
    }

    private static <T> List<T> range(List<T> list, int startNum, int endNum) {
        int from = Math.min(Math.max(startNum - 1, 0), list.size());
        int to = Math.max(Math.min(endNum, list.size()), from);
        return list.subList(from, to);
    }

    private static ItemVo findItem(String itemId) {
        for (ItemVo item : items) {
            if (item.getItemId().equals(itemId))
                return item;
        }
        return null;
    }

    private static InboxVo findInbox(String itemId) {
        for (InboxVo item : inbox) {
            if (item.getItemId().equals(itemId))
                return item;
        }
        return null;
    }
}
