/*
 * Stand-in for Samsung's IAP helper library v2 InboxVo (not served by any reachable registry): a bought
 * item, made from JSON with the keys itemId, type ("01" item, "02" subscription), purchaseDate
 * ("yyyy.MM.dd HH:mm:ss").
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxVo {
    private final String jsonString;
    private final String itemId;
    private final String type;
    private final String purchaseDate;

    public InboxVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        this.jsonString = jsonString;
        this.itemId = json.getString("itemId");
        this.type = json.getString("type");
        this.purchaseDate = json.getString("purchaseDate");
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getJsonString() {
        return jsonString;
    }
}
