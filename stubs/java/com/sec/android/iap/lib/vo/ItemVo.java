/*
 * Stand-in for Samsung's IAP helper library v2 ItemVo (not served by any reachable registry): an item on
 * sale, made from JSON with the keys itemId, type ("01" item, "02" subscription), itemPriceString.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemVo {
    private final String itemId;
    private final String type;
    private final String itemPriceString;

    public ItemVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        this.itemId = json.getString("itemId");
        this.type = json.getString("type");
        this.itemPriceString = json.getString("itemPriceString");
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }
}
