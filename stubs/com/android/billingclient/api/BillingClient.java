// Stand-in for Google Play Billing's BillingClient: connects, but answers unpaid unless a test sets purchases/products
// (or, through its test hooks, another response code or no answer at all).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Test hooks only: nothing in main code sets these.
    public static final List<ProductDetails> testProducts = new CopyOnWriteArrayList<>();
    /** Returned with OK by the next launchBillingFlow, then owned. */
    public static volatile Purchase testPurchase;
    /** Answered, with no purchases, by the next launchBillingFlow instead of USER_CANCELED. */
    public static volatile Integer testResponseCode;
    /** The next launchBillingFlow never answers (then false again). */
    public static volatile boolean testNoAnswer;

    private static final class Owned {
        final String type;
        final Purchase purchase;
        volatile boolean consumed;
        Owned(String type, Purchase purchase) { this.type = type; this.purchase = purchase; }
    }

    private static final List<Owned> owned = new CopyOnWriteArrayList<>();

    public static void testOwn(String productType, Purchase purchase) {
        owned.add(new Owned(productType, purchase));
    }

    public static void testReset() {
        testProducts.clear();
        testPurchase = null;
        testResponseCode = null;
        testNoAnswer = false;
        owned.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /**
     * The context is unused and build never checks for a listener, while Play Billing's build
     * throws without one.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        /**
         * Does nothing here; in Play Billing it enables pending purchases, which build requires.
         */
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code) { return new BillingResult(code, ""); }

    public void startConnection(BillingClientStateListener l) {
        // Always reports OK on the next main-looper turn; the real client binds to the Play
        // service, which can fail or disconnect.
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase p = testPurchase;
        Integer code = testResponseCode;
        boolean silent = testNoAnswer;
        testPurchase = null;
        testResponseCode = null;
        testNoAnswer = false;
        if (silent) {
            return result(BillingResponseCode.OK);
        } else if (p == null) {
            int answer = code != null ? code : BillingResponseCode.USER_CANCELED;
            main.post(() -> listener.onPurchasesUpdated(result(answer), null));
        } else {
            if (p.accountIdentifiers == null) {
                p.accountIdentifiers = new Purchase.AccountIdentifiers(params.accountId, params.profileId);
            }
            List<BillingFlowParams.ProductDetailsParams> list = params.productDetailsParams;
            String type = list != null && !list.isEmpty() ? list.get(0).details.getProductType() : ProductType.INAPP;
            testOwn(type, p);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(p);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        }
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        // Only products added to testProducts are found, matched on id and type; the real client
        // asks Google Play.
        for (QueryProductDetailsParams.Product q : params.products) {
            for (ProductDetails d : testProducts) {
                if (d.getProductId().equals(q.productId) && d.getProductType().equals(q.productType)) found.add(d);
            }
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        // Always answers OK with an empty list; Play Billing returns the details of the queried
        // SKUs.
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Owned o : owned) {
            if (!o.consumed && o.type.equals(params.productType)) found.add(o.purchase);
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        for (Owned o : owned) {
            if (o.type.equals(params.productType)) found.add(new PurchaseHistoryRecord(o.purchase));
        }
        main.post(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), found));
    }

    private static Owned find(String token) {
        for (Owned o : owned) {
            if (!o.consumed && o.purchase.getPurchaseToken().equals(token)) return o;
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Owned o = find(params.purchaseToken);
        if (o != null) o.purchase.acknowledged = true;
        int code = o != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Owned o = find(params.purchaseToken);
        if (o != null) o.consumed = true;
        int code = o != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(result(code), params.purchaseToken));
    }
}
