// Stand-in for Google Play Billing's PurchaseHistoryRecord: a past purchase read from its JSON and signature.
package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * Extra to Play Billing: builds a record from a Purchase and shares its parsed JSON object.
     */
    PurchaseHistoryRecord(Purchase p) {
        this.originalJson = p.getOriginalJson();
        this.signature = p.getSignature();
        this.json = p.json;
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public List<String> getProducts() { return Purchase.products(json); }
}
