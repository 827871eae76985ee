/*
 * Stand-in for Samsung's IAP helper library v2 PurchaseVo (not served by any reachable registry): a
 * finished payment, made from JSON with the keys purchaseId, itemId, purchaseDate ("yyyy.MM.dd
 * HH:mm:ss"). The stand-in's payments never finish, so it makes none.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final String jsonString;
    private final String purchaseId;
    private final String itemId;
    private final String purchaseDate;

    public PurchaseVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        this.jsonString = jsonString;
        this.purchaseId = json.getString("purchaseId");
        this.itemId = json.getString("itemId");
        this.purchaseDate = json.getString("purchaseDate");
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getJsonString() {
        return jsonString;
    }
}
