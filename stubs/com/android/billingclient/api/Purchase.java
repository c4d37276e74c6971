// Stand-in for Google Play Billing's Purchase: a purchase read from its JSON and signature.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    final JSONObject json;
    /**
     * Read once from the JSON into a mutable field, whereas Play Billing's Purchase answers
     * isAcknowledged from its JSON.
     */
    volatile boolean acknowledged;
    AccountIdentifiers accountIdentifiers;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = json.optBoolean("acknowledged", false);
        String account = json.optString("obfuscatedAccountId", null);
        String profile = json.optString("obfuscatedProfileId", null);
        if (account != null || profile != null) accountIdentifiers = new AccountIdentifiers(account, profile);
    }

    static List<String> products(JSONObject json) {
        List<String> out = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) out.add(ids.optString(i));
        } else if (json.has("productId")) {
            out.add(json.optString("productId"));
        }
        return out;
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return json.optString("orderId", null); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public List<String> getProducts() { return products(json); }
    public boolean isAcknowledged() { return acknowledged; }
    public AccountIdentifiers getAccountIdentifiers() { return accountIdentifiers; }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedAccountId() { return obfuscatedAccountId; }
        public String getObfuscatedProfileId() { return obfuscatedProfileId; }
    }
}
