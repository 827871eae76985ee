package com.sec.android.iap.lib.helper;

import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;

/**
 * Test side of the Samsung IAP stand-in: the items on sale and the account's inbox. Only tests use
 * it; reset() after each test, as the stand-in's state is static.
 */
public class SamsungAccount {

    public static void sells(String itemId, String type, String price) throws Exception {
        SamsungIapHelper.items.add(new ItemVo("{\"itemId\":\"" + itemId + "\",\"type\":\"" + type + "\",\"itemPriceString\":\"" + price + "\"}"));
    }

    public static void bought(String itemId, String type) throws Exception {
        SamsungIapHelper.inbox.add(new InboxVo("{\"itemId\":\"" + itemId + "\",\"type\":\"" + type + "\",\"purchaseDate\":\"2024.10.01 12:00:00\"}"));
    }

    public static void reset() {
        SamsungIapHelper.items.clear();
        SamsungIapHelper.inbox.clear();
    }
}
